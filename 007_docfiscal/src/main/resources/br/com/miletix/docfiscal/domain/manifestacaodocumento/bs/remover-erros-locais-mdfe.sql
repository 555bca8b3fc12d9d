-- errors of an earlier validation; the MDF-e leaves the local-error situation when it is sent again
DELETE FROM PCMDFEERRO
 WHERE NUMTRANSACAO = :numeroTransacao
