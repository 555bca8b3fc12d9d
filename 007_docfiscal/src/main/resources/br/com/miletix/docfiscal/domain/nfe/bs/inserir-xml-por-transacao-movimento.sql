-- The document's XML kept by the ERP: the signed one when it is sent, the authorised proc (NF-e, CT-e, MDF-e) and the
-- events' procs (NF-e cancel, CT-e cancel, letter, delivery receipt, disagreement) as they come back, each in its column.
INSERT INTO PCDOCELETRONICO (NUMTRANSACAO, MOVIMENTO, DATA
<#if xmlassinado??>, XMLASSINADO</#if>
<#if xmlnfe??>, XMLNFE</#if>
<#if xmlmdfe??>, XMLMDFE</#if>
<#if xmlcte??>, XMLCTE</#if>
<#if xmlcce??>, XMLCCE</#if>
<#if xmlctecancelamento??>, XMLCTECANCELAMENTO</#if>
<#if xmlctecomprovanteentrega??>, XMLCTECOMPROVANTEENTREGA</#if>
<#if xmlctedesacordo??>, XMLCTEDESACORDO</#if>
<#if xmlnfecancelamento??>, XMLNFECANCELAMENTO</#if>
) VALUES (:numTransacao, :movimento, SYSDATE
<#if xmlassinado??>, :xmlassinado</#if>
<#if xmlnfe??>, :xmlnfe</#if>
<#if xmlmdfe??>, :xmlmdfe</#if>
<#if xmlcte??>, :xmlcte</#if>
<#if xmlcce??>, :xmlcce</#if>
<#if xmlctecancelamento??>, :xmlctecancelamento</#if>
<#if xmlctecomprovanteentrega??>, :xmlctecomprovanteentrega</#if>
<#if xmlctedesacordo??>, :xmlctedesacordo</#if>
<#if xmlnfecancelamento??>, :xmlnfecancelamento</#if>
)
