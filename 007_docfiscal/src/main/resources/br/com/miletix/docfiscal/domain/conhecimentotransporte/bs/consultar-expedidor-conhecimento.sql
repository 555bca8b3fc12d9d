<#assign participante = "CODEXPEDIDOR">
<#include "participante-conhecimento.sql">
