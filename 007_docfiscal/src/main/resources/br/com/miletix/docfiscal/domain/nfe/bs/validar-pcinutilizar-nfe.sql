-- Whether this note's number is already set aside to be voided (a repeated switch changes nothing).
SELECT COUNT(*) AS QTDE_REG
  FROM PCINUTILIZARNFE
 WHERE NUMTRANSACAO = :numtransacao
   AND TIPOMOV = :tipomov
   AND NUMNOTA = :numnota
   AND SERIE = :serie
