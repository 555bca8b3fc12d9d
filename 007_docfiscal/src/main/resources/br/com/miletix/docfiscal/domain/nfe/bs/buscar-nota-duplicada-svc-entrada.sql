-- The copy NFE_DUPLICARNOTASVC made of an entry note authorised in SVC: another transaction with the key.
SELECT COUNT(*) AS QTD
  FROM PCNFENT
 WHERE CHAVENFE = :chave
   AND CODFILIAL = :codfilial
   AND NUMTRANSENT <> :numtransacao
