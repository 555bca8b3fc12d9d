-- the cancelled note's e-mail went out
<#if movimento?upper_case == 'S'>
UPDATE <#if prefaturamento == 'S'>PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET ENVIOUEMAILCANC = 'S'
 WHERE NUMTRANSVENDA = :numTransacao
<#else>
UPDATE PCNFENT
   SET ENVIOUEMAILCANC = 'S'
 WHERE NUMTRANSENT = :numTransacao
</#if>
