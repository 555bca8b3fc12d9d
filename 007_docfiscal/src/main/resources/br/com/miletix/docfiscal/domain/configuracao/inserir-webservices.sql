<#include "colunas-webservice.ftl">
INSERT INTO webservice (estado, ambiente, servico<#list colunas as chave, coluna><#if .data_model[chave]??>, ${coluna}</#if></#list>)
VALUES (:estado, :ambiente, :servico<#list colunas as chave, coluna><#if .data_model[chave]??>, :${chave}</#if></#list>)
