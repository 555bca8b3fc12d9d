-- The cancel of an entry note the branch issued (as atualizarStatusCancelamento.sql).
UPDATE PCNFENT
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
