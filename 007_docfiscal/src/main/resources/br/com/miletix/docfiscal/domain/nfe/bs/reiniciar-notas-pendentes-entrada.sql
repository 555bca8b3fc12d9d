UPDATE PCNFENT
   SET SITUACAONFE = 0
 WHERE SITUACAONFE IN (:situacoes)
<#if codfilial??>
   AND CODFILIAL = :codfilial
</#if>
