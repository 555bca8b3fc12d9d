-- what the EPEC event of an outgoing note declares (or, assigned entrada, of an entry note the branch issues):
-- issuer (the branch), the other party (the client; on an entry, the client whose code it keeps in CODFORNEC, as
-- cabecalho.sql names it), the branch's environment (AMBIENTENFE, H or P) and the note's date
<#if entrada??>
<#assign tabela = "PCNFENT", transacao = "NUMTRANSENT", movimento = 0, data = "DTENT", cliente = "CODFORNEC">
<#else>
<#assign tabela = "PCNFSAID", transacao = "NUMTRANSVENDA", movimento = 1, data = "DTSAIDA", cliente = "CODCLI">
</#if>
SELECT N.${transacao} AS NUM_TRANSACAO,
       ${movimento} AS MOVIMENTO,
       N.${data} AS DTSAIDA,
       (SELECT NVL(MAX(CASE WHEN P.CODFILIAL = N.CODFILIAL THEN P.VALOR END),
                   MAX(CASE WHEN P.CODFILIAL = '99' THEN P.VALOR END))
          FROM PCPARAMFILIAL P
         WHERE P.NOME = 'AMBIENTENFE') AS AMBIENTENFE,
       F.CGC AS CNPJ_E,
       NULL AS CPF_E,
       F.IE AS INSCRICAO_ESTADUAL_E,
       F.UF AS SIGLA_UF_E,
       C.CGCENT AS CNPJ_CPF_D,
       C.IEENT AS INSCRICAO_ESTADUAL_D,
       C.ESTENT AS SIGLA_UF_D
  FROM ${tabela} N
  JOIN PCFILIAL F ON F.CODIGO = N.CODFILIAL
  JOIN PCCLIENT C ON C.CODCLI = N.${cliente}
 WHERE N.${transacao} = :numeroTransacao
