-- the inclusion event of the MDF-e was registered: its protocol and date
UPDATE PCMDFE
   SET PROTOCOLOINCLUSAO = :protocoloEvento,
       DTINCLUSAO = :dataHora
 WHERE NUMTRANSACAO = :transacao
