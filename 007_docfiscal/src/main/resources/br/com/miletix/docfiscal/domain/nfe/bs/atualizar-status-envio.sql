-- the SEFAZ status of an outgoing note, billed or pre-billed (assigned entrada, of an entry note the branch issued)
UPDATE <#if entrada??>PCNFENT<#elseif prefaturamento?? && prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET SITUACAONFE = :situacaoNfe,
       RECIBONFE = NVL(:reciboNfe, RECIBONFE),
       PROTOCOLONFE = NVL(:protocoloNfe, PROTOCOLONFE),
       CHAVENFE = NVL(:chaveNfe, CHAVENFE)
     , NUMLOTENFE = NVL(:numLoteNfe, NUMLOTENFE),
       DTHORAAUTORIZACAOSEFAZ = NVL(:dtHoraAutorizacaoSefaz, DTHORAAUTORIZACAOSEFAZ),
       DTHORARECIBO = NVL(:dtHoraRecibo, DTHORARECIBO),
       PROTOCOLOCANCELAMENTO = NVL(:protocoloCancelamento, PROTOCOLOCANCELAMENTO),
       DTHORACANCELAMENTOSEFAZ = NVL(:dtHoraCancelamentoSefaz, DTHORACANCELAMENTOSEFAZ),
       TIPOEMISSAO = NVL(:tipoEmissao, TIPOEMISSAO),
       VERSAOLAYOUT = :versaoLayout,
       ESPECIE = NVL(:especie, ESPECIE)
 WHERE <#if entrada??>NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numTransacao
