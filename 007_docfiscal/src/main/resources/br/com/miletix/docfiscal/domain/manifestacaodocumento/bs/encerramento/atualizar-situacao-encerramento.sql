-- the MDF-e is closed (132): the event's protocol and date, who closed it and where
UPDATE PCMDFE
   SET SITUACAOMDFE = 132,
       PROTOCOLOENC = :protocoloEvento,
       DTENC = :dataHora,
       CODFUNCENC = :usuario,
       CODCIDADEENC = :codigoCidade
 WHERE NUMTRANSACAO = :numTransacao
