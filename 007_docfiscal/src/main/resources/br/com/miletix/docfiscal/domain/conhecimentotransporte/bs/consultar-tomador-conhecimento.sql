<#assign participante = "CODTOMADOR">
<#include "participante-conhecimento.sql">
