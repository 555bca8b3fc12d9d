<#assign participante = "CODDESTINATARIO">
<#include "participante-conhecimento.sql">
