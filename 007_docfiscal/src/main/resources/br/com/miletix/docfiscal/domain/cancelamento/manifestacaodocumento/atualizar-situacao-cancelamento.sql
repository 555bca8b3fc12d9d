-- the MDF-e is cancelled (101): the event's protocol and date, who asked and why
UPDATE PCMDFE
   SET SITUACAOMDFE = 101,
       PROTOCOLOCANC = :protocoloEvento,
       DTCANC = :dataHora,
       CODFUNCCANC = :usuario,
       MOTIVOCANC = :justificativa
 WHERE NUMTRANSACAO = :numTransacao
