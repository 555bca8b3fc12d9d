<#assign entrada = true>
<#include "atualizar-status-envio-saida.sql">
