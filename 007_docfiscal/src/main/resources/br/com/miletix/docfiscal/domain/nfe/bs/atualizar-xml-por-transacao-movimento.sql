UPDATE PCDOCELETRONICO
   SET <#if xmlnfe??>XMLNFE = :xmlnfe<#elseif xmlmdfe??>XMLMDFE = :xmlmdfe<#else>XMLASSINADO = :xmlassinado</#if>,
       DATA = SYSDATE
 WHERE NUMTRANSACAO = :numTransacao
   AND MOVIMENTO = :movimento
