<#assign entrada = true>
<#include "obter-notas-a-enviar-em-epec-saida.sql">
