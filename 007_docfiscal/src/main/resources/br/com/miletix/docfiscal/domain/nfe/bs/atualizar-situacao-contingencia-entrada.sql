UPDATE PCNFENT
   SET TIPOEMISSAO = :tipoEmissao,
       DTHORACONTINGENCIA = :dhContingencia,
       JUSTIFICATIVACONTINGENCIA = :justificativacontingencia,
       CHAVENFE = :chaveNfe
 WHERE NUMTRANSENT = :numTransacao
