<#assign entrada = true>
<#include "atualizar-status-envio-epec.sql">
