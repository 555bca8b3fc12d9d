-- The rejection SEFAZ answered for the note.
UPDATE <#if movimento == "E">PCNFENT<#elseif prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET SITUACAONFE = :situacaoNfe
 WHERE <#if movimento == "E">NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numTransacao
