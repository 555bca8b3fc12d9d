SELECT OBSNFE
  FROM <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
 WHERE NUMTRANSVENDA = :numtransacao
