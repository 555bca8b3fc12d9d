<#assign participante = "CODREMETENTE">
<#include "participante-conhecimento.sql">
