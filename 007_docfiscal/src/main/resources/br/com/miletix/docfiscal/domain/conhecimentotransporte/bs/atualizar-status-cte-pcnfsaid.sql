<#-- assigned entrada, on the entry note the CT-e covers -->
UPDATE <#if entrada??>PCNFENT<#else>PCNFSAID</#if>
   SET SITUACAOCTE = :situacao,
       VERSAOLAYOUTCTE = :versaoLayout
<#if chave??>
     , CHAVECTE = NVL(:chave, CHAVECTE)
</#if>
<#if qrcode??>
     , QRCODECTE = :qrcode
</#if>
 WHERE <#if entrada??>NUMTRANSENT<#else>NUMTRANSVENDA</#if> = :numeroTransacao
