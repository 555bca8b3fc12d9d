-- one more sending try of the note
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET QTDREPROCESSAMENTONFE = NVL(QTDREPROCESSAMENTONFE, 0) + 1
 WHERE NUMTRANSVENDA = :numTransacao
