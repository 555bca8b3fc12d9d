-- The additional messages as they went out, kept on the note's header.
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET <#if obscomplem??>OBSNFE = :obscomplem<#if obsfisco??>, </#if></#if><#if obsfisco??>OBSFISCO = :obsfisco</#if>
 WHERE NUMTRANSVENDA = :numtransacao
