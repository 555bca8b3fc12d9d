UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET OBSNFE = :obsnfe
 WHERE NUMTRANSVENDA = :numtransacao
