-- the pending note is taken for its EPEC registration (in local processing), so the emission leaves it alone meanwhile
UPDATE <#if movimento == 'E'>PCNFENT<#elseif prefaturamento == 'S'>PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET SITUACAONFE = 1001
 WHERE <#if movimento == 'E'>NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numTransacao
   AND NVL(SITUACAONFE, 0) = 0
