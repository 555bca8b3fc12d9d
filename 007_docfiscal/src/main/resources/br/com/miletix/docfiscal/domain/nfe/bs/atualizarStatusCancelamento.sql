-- The cancel of an outgoing note (or its pre-billed copy): the tax authority's protocol and time when the event is
-- registered, the situation once the cancel is confirmed. Assigned entrada, on an entry note the branch issued.
UPDATE <#if entrada??>PCNFENT<#elseif prefaturamento == 'S'>PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET CHAVENFE = CHAVENFE
<#if situacaoNfe??>
     , SITUACAONFE = :situacaoNfe
</#if>
<#if protocoloCancelamento??>
     , PROTOCOLOCANCELAMENTO = :protocoloCancelamento
</#if>
<#if dtHoraCancelamentoSefaz??>
     , DTHORACANCELAMENTOSEFAZ = :dtHoraCancelamentoSefaz
</#if>
 WHERE CHAVENFE = :chaveNfe
