UPDATE PCNFSAID
   SET TIPOEMISSAOCTE = :tipoEmissao,
       JUSTIFICATIVACONTCTE = :justificativacontingencia,
       DTHORACONTCTE = :dhContingencia
<#if chaveNfe??>     , CHAVECTE = :chaveNfe
</#if> WHERE NUMTRANSVENDA = <#if numTransacao??>:numTransacao<#else>:numeroTransacao</#if>
