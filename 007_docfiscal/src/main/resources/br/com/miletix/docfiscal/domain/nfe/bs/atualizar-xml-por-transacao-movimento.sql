-- The document's XML kept by the ERP: the signed one when it is sent, the authorised proc (NF-e, CT-e, MDF-e) and the
-- events' procs (CT-e cancel, letter, delivery receipt, disagreement) as they come back, each in its column.
UPDATE PCDOCELETRONICO
   SET DATA = SYSDATE
<#if xmlassinado??>     , XMLASSINADO = :xmlassinado
</#if>
<#if xmlnfe??>     , XMLNFE = :xmlnfe
</#if><#if xmlmdfe??>     , XMLMDFE = :xmlmdfe
</#if>
<#if xmlcte??>     , XMLCTE = :xmlcte
</#if>
<#if xmlcce??>     , XMLCCE = :xmlcce
</#if>
<#if xmlctecancelamento??>     , XMLCTECANCELAMENTO = :xmlctecancelamento
</#if>
<#if xmlctecomprovanteentrega??>     , XMLCTECOMPROVANTEENTREGA = :xmlctecomprovanteentrega
</#if>
<#if xmlctedesacordo??>     , XMLCTEDESACORDO = :xmlctedesacordo
</#if>
<#if xmlnfecancelamento??>     , XMLNFECANCELAMENTO = :xmlnfecancelamento
</#if>
 WHERE NUMTRANSACAO = :numTransacao
   AND MOVIMENTO = :movimento
