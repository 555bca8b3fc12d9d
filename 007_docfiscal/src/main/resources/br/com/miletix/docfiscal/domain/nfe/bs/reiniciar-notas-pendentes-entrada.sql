<#assign tabela = "PCNFENT">
<#include "reiniciar-notas-pendentes-saida.sql">
