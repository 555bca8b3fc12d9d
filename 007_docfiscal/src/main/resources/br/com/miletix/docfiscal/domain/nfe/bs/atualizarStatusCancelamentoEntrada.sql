<#assign entrada = true>
<#include "atualizarStatusCancelamento.sql">
