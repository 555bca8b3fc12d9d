-- the rejection tries of the note start again
UPDATE <#if movimento == "E">PCNFENT<#elseif prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET QTDTENTATIVAREJEICAO = 0
 WHERE <#if movimento == "E">NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numTransacao
