UPDATE PCMDFE
   SET PROTOCOLOPAGTO = :protocoloevento,
       DTPAGTO = :datahoraevento
 WHERE NUMTRANSACAO = :numtransacao
