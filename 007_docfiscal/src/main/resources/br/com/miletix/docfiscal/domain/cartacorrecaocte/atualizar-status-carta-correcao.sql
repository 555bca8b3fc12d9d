UPDATE PCCARTACORRECAOCTE
   SET SITUACAO = :situacao
<#if chaveCce??>     , CHAVECCE = :chaveCce
</#if> WHERE NUMCARTACORRECAO = :numcartacorrecao
