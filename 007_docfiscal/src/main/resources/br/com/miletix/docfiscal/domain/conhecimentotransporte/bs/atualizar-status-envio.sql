UPDATE PCNFSAID
   SET RECIBOCTE = :reciboCte,
       PROTOCOLOCTE = :protocoloCte,
       NUMLOTECTE = :numLoteCte,
       SITUACAOCTE = :situacaoCte,
       CHAVECTE = :chaveCte,
       ESPECIE = :especie,
       ENVIADACTE = :enviada,
       DTHORAAUTORIZACAOCTE = :dtHoraAutorizacaoSefaz,
       PROTOCOLOCANCCTE = :protocoloCancelamento,
       DTHORACANCCTE = :dtHoraCancelamentoSefaz,
       TIPOEMISSAOCTE = NVL(:tipoEmissao, TIPOEMISSAOCTE)
 WHERE NUMTRANSVENDA = :numeroTransacao
