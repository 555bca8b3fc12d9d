-- The emission type the note went in (normal, or the contingency it was switched to) with its time and reason.
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET TIPOEMISSAO = :tipoEmissao,
       DTHORACONTINGENCIA = :dhContingencia,
       JUSTIFICATIVACONTINGENCIA = :justificativacontingencia,
       CHAVENFE = :chaveNfe
 WHERE NUMTRANSVENDA = :numTransacao
