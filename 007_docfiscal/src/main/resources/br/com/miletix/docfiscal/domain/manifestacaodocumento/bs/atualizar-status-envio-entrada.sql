-- the MDF-e's situation at the tax authority, with what each step learnt of it
UPDATE PCMDFE
   SET SITUACAOMDFE = :situacaoMdfe
<#if versaoLayout??>       , VERSAOLAYOUT = :versaoLayout
</#if><#if chaveMdfe??>       , CHAVEMDFE = :chaveMdfe
</#if><#if numeroLote??>       , NUMLOTE = :numeroLote
</#if><#if recibo??>       , RECIBO = :recibo
</#if><#if numeroMdfe??>       , NUMMDFE = :numeroMdfe
</#if><#if serie??>       , SERIE = :serie
</#if><#if qrcode??>       , QRCODE = :qrcode
</#if><#if protocolo??>       , PROTOCOLO = :protocolo
</#if><#if dataSefaz??>       , DTSEFAZ = :dataSefaz
</#if> WHERE NUMTRANSACAO = :numTransacao
