<#assign entrada = true>
<#include "atualizar-status-envio.sql">
