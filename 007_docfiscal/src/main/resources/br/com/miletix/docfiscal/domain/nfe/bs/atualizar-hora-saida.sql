-- The hour the note was issued (from its dhEmi), kept on the header.
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET HORALANC = :horalanc,
       MINUTOLANC = :minutolanc
 WHERE NUMTRANSVENDA = :numtransacao
