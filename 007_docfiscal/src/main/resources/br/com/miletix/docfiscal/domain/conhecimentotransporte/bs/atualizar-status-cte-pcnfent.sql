<#assign entrada = true>
<#include "atualizar-status-cte-pcnfsaid.sql">
