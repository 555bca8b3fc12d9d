UPDATE PCDOCELETRONICO
   SET <#if xmlnfe??>XMLNFE = :xmlnfe<#elseif xmlmdfe??>XMLMDFE = :xmlmdfe<#elseif xmlnfecancelamento??>XMLNFECANCELAMENTO = :xmlnfecancelamento<#else>XMLASSINADO = :xmlassinado</#if>,
       DATA = SYSDATE
 WHERE NUMTRANSACAO = :numTransacao
   AND MOVIMENTO = :movimento
