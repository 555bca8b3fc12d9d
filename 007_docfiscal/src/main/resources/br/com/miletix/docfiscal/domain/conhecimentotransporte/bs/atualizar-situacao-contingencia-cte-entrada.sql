UPDATE PCNFENT
   SET TIPOEMISSAOCTE = :tipoEmissao,
       JUSTIFICATIVACONTCTE = :justificativacontingencia,
       DTHORACONTCTE = :dhContingencia
<#if chaveNfe??>     , CHAVECTE = :chaveNfe
</#if> WHERE NUMTRANSENT = <#if numTransacao??>:numTransacao<#else>:numeroTransacao</#if>
