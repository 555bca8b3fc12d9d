-- The additional messages as they went out, kept on the note's header (a CT-e's complementary message as obsnfe).
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET OBSNFE = <#if obscomplem??>:obscomplem<#elseif obsnfe??>:obsnfe<#else>OBSNFE</#if><#if obsfisco??>, OBSFISCO = :obsfisco</#if>
 WHERE NUMTRANSVENDA = :numtransacao
