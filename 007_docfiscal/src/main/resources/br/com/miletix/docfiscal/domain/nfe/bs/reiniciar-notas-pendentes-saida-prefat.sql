<#assign tabela = "PCNFSAIDPREFAT">
<#include "reiniciar-notas-pendentes-saida.sql">
