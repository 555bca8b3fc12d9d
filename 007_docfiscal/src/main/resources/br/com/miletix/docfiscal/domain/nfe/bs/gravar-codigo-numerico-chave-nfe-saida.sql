UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET CODIGONUMERICOCHAVE = :codigonumerico
 WHERE NUMTRANSVENDA = :numtransacao
