<#-- assigned entrada, on the entry note the CT-e covers -->
UPDATE <#if entrada??>PCNFENT<#else>PCNFSAID</#if>
   SET SITUACAOCTE = :situacaoCte,
       VERSAOLAYOUTCTE = NVL(<#if versaoLayout??>:versaoLayout<#else>NULL</#if>, VERSAOLAYOUTCTE)
<#if chaveCte??>     , CHAVECTE = :chaveCte
</#if><#if tipoEmissao??>     , TIPOEMISSAOCTE = :tipoEmissao
</#if><#if numeroLote??>     , NUMLOTECTE = :numeroLote
</#if><#if reciboCte??>     , RECIBOCTE = :reciboCte
</#if><#if numeroNota??>     , NUMNOTA = :numeroNota
</#if><#if serie??>     , SERIE = :serie
</#if><#if enviada??>     , ENVIADACTE = :enviada
</#if><#if protocolo??>     , PROTOCOLOCTE = :protocolo
</#if><#if dataSefaz??>     , DTHORAAUTORIZACAOCTE = :dataSefaz
</#if><#if especie??>     , ESPECIE = :especie
</#if> WHERE <#if entrada??>NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numeroTransacao
