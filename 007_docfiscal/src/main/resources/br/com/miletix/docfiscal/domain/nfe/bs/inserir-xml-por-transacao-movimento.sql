-- The note's XML kept by the ERP: the signed one when it is sent, the authorised nfeProc when SEFAZ authorises it.
INSERT INTO PCDOCELETRONICO (NUMTRANSACAO, MOVIMENTO, <#if xmlnfe??>XMLNFE<#elseif xmlmdfe??>XMLMDFE<#else>XMLASSINADO</#if>, DATA)
VALUES (:numTransacao, :movimento, <#if xmlnfe??>:xmlnfe<#elseif xmlmdfe??>:xmlmdfe<#else>:xmlassinado</#if>, SYSDATE)
