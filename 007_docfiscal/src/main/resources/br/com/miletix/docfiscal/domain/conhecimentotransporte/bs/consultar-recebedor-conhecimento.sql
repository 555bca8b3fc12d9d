<#assign participante = "CODRECEBEDOR">
<#include "participante-conhecimento.sql">
