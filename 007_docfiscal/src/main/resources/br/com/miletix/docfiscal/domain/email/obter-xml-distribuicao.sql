-- the document's XML as docfiscal stored it
SELECT XMLNFE, XMLCTE, XMLCCE
  FROM PCDOCELETRONICO
 WHERE NUMTRANSACAO = :transacao
   AND MOVIMENTO = :movimento
