-- one more try counted against the rejections of the note
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET QTDTENTATIVAREJEICAO = NVL(QTDTENTATIVAREJEICAO, 0) + 1
 WHERE NUMTRANSVENDA = :numTransacao
