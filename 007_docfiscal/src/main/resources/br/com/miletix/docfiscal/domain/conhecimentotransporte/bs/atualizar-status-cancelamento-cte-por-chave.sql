UPDATE PCNFSAID
   SET SITUACAOCTE = :situacaoCte,
       PROTOCOLOCANCCTE = :protocoloCancelamento,
       DTHORACANCCTE = TO_DATE(:dtHoraCancelamentoSefaz, 'DD/MM/YYYY HH24:MI:SS')
 WHERE CHAVECTE = :chaveCte
