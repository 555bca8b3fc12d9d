UPDATE PCDOCELETRONICO
   SET <#if xmlnfe??>XMLNFE = :xmlnfe<#else>XMLASSINADO = :xmlassinado</#if>,
       DATA = SYSDATE
 WHERE NUMTRANSACAO = :numTransacao
   AND MOVIMENTO = :movimento
