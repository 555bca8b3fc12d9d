UPDATE PCNFSAID
   SET SITUACAOCTE = :situacao,
       VERSAOLAYOUTCTE = :versaoLayout
<#if chave??>
     , CHAVECTE = NVL(:chave, CHAVECTE)
</#if>
<#if qrcode??>
     , QRCODECTE = :qrcode
</#if>
 WHERE NUMTRANSVENDA = :numeroTransacao
