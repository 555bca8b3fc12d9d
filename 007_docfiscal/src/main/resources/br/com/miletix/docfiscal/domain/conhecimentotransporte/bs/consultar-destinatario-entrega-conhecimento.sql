<#assign participante = "CODLOCALENTREGA">
<#include "participante-conhecimento.sql">
