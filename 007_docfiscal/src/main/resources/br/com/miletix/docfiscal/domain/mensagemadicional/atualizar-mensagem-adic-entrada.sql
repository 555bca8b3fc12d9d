UPDATE PCNFENT
   SET <#if obscomplem??>OBSNFE = :obscomplem<#if obsfisco??>, </#if></#if><#if obsfisco??>OBSFISCO = :obsfisco</#if>
 WHERE NUMTRANSENT = :numtransacao
