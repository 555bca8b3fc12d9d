-- the signed XML of the note, as sent
SELECT XMLASSINADO XMLNFE
  FROM PCDOCELETRONICO
 WHERE NUMTRANSACAO = :numTransacao
   AND MOVIMENTO = :movimento
