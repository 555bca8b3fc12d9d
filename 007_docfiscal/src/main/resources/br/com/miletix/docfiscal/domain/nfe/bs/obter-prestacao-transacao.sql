-- Instalments of the authorised note already recorded as sent in its XML.
SELECT NUMTRANSACAO, PREST, NDUP
  FROM PCPARCELANFE
 WHERE NUMTRANSACAO = :numtransacao
   AND PREST = :prest
   AND MOVIMENTO = :movimento
