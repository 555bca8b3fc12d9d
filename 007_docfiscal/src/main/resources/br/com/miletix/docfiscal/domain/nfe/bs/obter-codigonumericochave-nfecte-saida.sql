SELECT CODIGONUMERICOCHAVE
  FROM <#if prefaturamento?? && prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
 WHERE NUMTRANSVENDA = :numtransacao
