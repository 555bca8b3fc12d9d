-- The note's XML kept by the ERP: the signed one when it is sent, the authorised nfeProc when SEFAZ authorises it;
-- a correction letter's procEventoNFe (movement C) and a cancel's distribution XML.
INSERT INTO PCDOCELETRONICO (NUMTRANSACAO, MOVIMENTO, <#if xmlnfe??>XMLNFE<#elseif xmlmdfe??>XMLMDFE<#elseif xmlcce??>XMLCCE<#elseif xmlnfecancelamento??>XMLNFECANCELAMENTO<#else>XMLASSINADO</#if>, DATA)
VALUES (:numTransacao, :movimento, <#if xmlnfe??>:xmlnfe<#elseif xmlmdfe??>:xmlmdfe<#elseif xmlcce??>:xmlcce<#elseif xmlnfecancelamento??>:xmlnfecancelamento<#else>:xmlassinado</#if>, SYSDATE)
