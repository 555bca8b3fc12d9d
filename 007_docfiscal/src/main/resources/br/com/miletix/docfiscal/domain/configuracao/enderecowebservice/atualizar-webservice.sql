<#include "colunas-webservice.ftl">
UPDATE webservice
   SET estado = :estado
<#list colunas as chave, coluna><#if .data_model[chave]??>
     , ${coluna} = :${chave}
</#if></#list>
 WHERE estado = :estado
   AND ambiente = :ambiente
   AND servico = :servico
