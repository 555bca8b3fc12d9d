-- the SEFAZ status of an outgoing note (the pre-billed copy too, when there is one)
UPDATE <#if prefaturamento?? && prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET SITUACAONFE = :situacaoNfe,
       RECIBONFE = NVL(:reciboNfe, RECIBONFE),
       PROTOCOLONFE = NVL(:protocoloNfe, PROTOCOLONFE),
       CHAVENFE = NVL(:chaveNfe, CHAVENFE)
<#if !(prefaturamento?? && prefaturamento == "S")>
     , NUMLOTENFE = NVL(:numLoteNfe, NUMLOTENFE),
       DTHORAAUTORIZACAOSEFAZ = NVL(:dtHoraAutorizacaoSefaz, DTHORAAUTORIZACAOSEFAZ),
       DTHORARECIBO = NVL(:dtHoraRecibo, DTHORARECIBO),
       PROTOCOLOCANCELAMENTO = NVL(:protocoloCancelamento, PROTOCOLOCANCELAMENTO),
       DTHORACANCELAMENTOSEFAZ = NVL(:dtHoraCancelamentoSefaz, DTHORACANCELAMENTOSEFAZ),
       TIPOEMISSAO = NVL(:tipoEmissao, TIPOEMISSAO),
       VERSAOLAYOUT = :versaoLayout,
       ESPECIE = NVL(:especie, ESPECIE)
</#if>
 WHERE NUMTRANSVENDA = :numTransacao
