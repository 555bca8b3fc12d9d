-- Pending notes to number, build and send: outgoing (movimento 1; billed, or pre-billed with prefaturamento S) and
-- the branch's own entries such as a
-- client's return (movimento 0), not yet processed (situacao null or 0), not cancelled, issued within the last
-- :dias days, at most :quantidade of them in the order asked; tipo 2 reads again the outgoing transactions listed
-- (after their pre-billing dates were rewritten).
<#-- Alike in both halves: what no column keeps here, the issuer (the branch), the recipient (the client whose code
     is given) and no separate delivery or pick-up place. -->
<#macro partes codigoCliente>
               NULL AS CHAVEGERADATV14,
               NULL AS CHAVENFETV14,
               NULL AS NUMEMPENHO,
               NULL AS NUM_PEDIDO_CLI,
               NULL AS INTEGRADORA,
               NULL AS TIPO_EMPRESA,
               NULL AS NUM_DOC_IMPORTACAO,
               NULL AS DATA_DESEMBARACO,
               NULL AS LOCAL_DESEMBARACO,
               NULL AS SIGLA_UF_DESEMBARACO,
               NULL AS CODIGO_EXPORTADOR,
               NULL AS CODIGO_FABRICANTE_EX,
               -- issuer: the branch
               F.CGC AS CNPJ_E,
               NULL AS CPF_E,
               F.RAZAOSOCIAL AS RAZAO_SOCIAL_E,
               F.FANTASIA AS NOME_FANTASIA_E,
               F.IE AS INSCRICAO_ESTADUAL_E,
               NULL AS INSCRICAO_SUBSTITUTO_E,
               F.IM AS INSCRICAO_MUNICIPAL_E,
               F.CNAE AS CNAE_E,
               NVL(F.CRT, 3) AS CRT,
               F.ENDERECO AS LOGRADOURO_E,
               F.NUMERO AS NUMERO_E,
               F.COMPLEMENTO AS COMPLEMENTO_E,
               F.BAIRRO AS BAIRRO_E,
               NVL(CF.CODIBGE, F.CODCIDADE) AS CODIGO_MUNICIPIO_E,
               NVL(CF.NOMECIDADE, F.CIDADE) AS NOME_MUNICIPIO_E,
               F.UF AS SIGLA_UF_E,
               F.CEP AS CEP_E,
               1058 AS CODIGO_PAIS_E,
               'BRASIL' AS PAIS_E,
               F.TELEFONE AS TELEFONE_E,
               -- recipient: the client
               ${codigoCliente} AS CODIGO_CLI,
               C.CGCENT AS CNPJ_CPF_D,
               C.CLIENTE AS RAZAO_SOCIAL_D,
               C.IEENT AS INSCRICAO_ESTADUAL_D,
               C.SUFRAMA AS INSCRICAO_SUFRAMA_D,
               NULL AS IDESTRANGEIRO,
               C.ENDERENT AS LOGRADOURO_D,
               C.NUMEROENT AS NUMERO_D,
               C.COMPLEMENTOENT AS COMPLEMENTO_D,
               C.BAIRROENT AS BAIRRO_D,
               CC.CODIBGE AS CODIGO_MUNICIPIO_D,
               NVL(CC.NOMECIDADE, C.MUNICENT) AS NOME_MUNICIPIO_D,
               C.ESTENT AS SIGLA_UF_D,
               C.CEPENT AS CEP_D,
               NVL(C.CODPAIS, 1058) AS CODIGO_PAIS_D,
               'BRASIL' AS PAIS_D,
               C.TELENT AS TELEFONE_D,
               C.EMAIL AS EMAIL_D,
               NVL(C.CONSUMIDORFINAL, 'N') AS CONSUMIDOR_FINAL,
               NVL(C.CONTRIBUINTE, 'S') AS CONTRIBUINTE,
               -- delivery address: the client's own (no separate delivery or pick-up place)
               0 AS CODIGO_MUNICIPIO_ENT,
               NULL AS LOGRADOURO_ENT, NULL AS NUMERO_ENT, NULL AS COMPLEMENTO_ENT, NULL AS BAIRRO_ENT,
               NULL AS NOME_MUNICIPIO_ENT, C.ESTENT AS SIGLA_UF_ENT, NULL AS CEP_ENT, NULL AS CODIGO_PAIS_ENT,
               NULL AS PAIS_ENT, NULL AS TELEFONE_ENT, NULL AS EMAIL_ENT, NULL AS CNPJ_CPF_ENT,
               NULL AS INSCRICAO_ESTADUAL_ENT, NULL AS RAZAO_SOCIAL_REC_ENT,
               0 AS CODIGO_MUNICIPIO_RET,
               NULL AS LOGRADOURO_RET, NULL AS NUMERO_RET, NULL AS COMPLEMENTO_RET, NULL AS BAIRRO_RET,
               NULL AS NOME_MUNICIPIO_RET, NULL AS SIGLA_UF_RET, NULL AS CEP_RET, NULL AS CODIGO_PAIS_RET,
               NULL AS PAIS_RET, NULL AS TELEFONE_RET, NULL AS EMAIL_RET, NULL AS CNPJ_CPF_RET,
               NULL AS INSCRICAO_ESTADUAL_RET, NULL AS RAZAO_SOCIAL_RET
</#macro>
SELECT *
  FROM (SELECT *
          FROM (<#list [["PCNFSAID", "N"], ["PCNFSAIDPREFAT", "S"]] as saida>
        SELECT N.NUMTRANSVENDA AS NUM_TRANSACAO,
               N.NUMTRANSVENDA AS NUMERO_TRANSACAO,
               1 AS MOVIMENTO,
               '${saida[1]}' AS PREFATURAMENTO,
               NVL(N.ENVIADASEMRESPOSTA, 'N') AS ENVIADASEMRESPOSTA,
               NVL(N.TIPOEMISSAO, 1) AS TIPO_EMISSAO,
               NVL(N.SITUACAONFEEPEC, 0) AS SITUACAO_NFE_EPEC,
               NVL(N.QTDTENTATIVAREJEICAO, 0) AS QTD_REPROCESSAMENTO_NFE,
               CASE WHEN NVL((SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P WHERE P.NOME = 'AMBIENTENFE' AND P.CODFILIAL = N.CODFILIAL),
                             (SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P WHERE P.NOME = 'AMBIENTENFE' AND P.CODFILIAL = '99')) = 'P'
                    THEN 1 ELSE 2 END AS AMBIENTE,
               N.CODFILIAL AS CODIGO_FILIAL,
               N.NUMNOTA AS NUMERO_NOTA,
               N.SERIE,
               NVL(N.MODELO, '55') AS MODELO,
               1 AS TIPO_DANFE,
               N.DTSAIDA AS DATA_HORA_EMISSAO,
               N.DTHORASAIDA AS DATA_HORA_ENTREGA,
               N.DTHORACONTINGENCIA AS DTHORA_CONTINGENCIA,
               N.JUSTIFICATIVACONTINGENCIA AS JUSTIFICATIVA,
               N.CODIGONUMERICOCHAVE AS CODIGO_NUMERICO_CHAVE,
               NVL(N.NATUREZAOPERACAO, 'VENDA') AS NATUREZA_OP,
               N.CODFISCAL AS CODIGO_FISCAL,
               NVL(N.FINALIDADENFE, 1) AS FINALIDADE,
               NVL(N.INDPRESENCA, 1) AS INDICADOR_PRESENCA,
               N.CODOPER AS COD_OPERACAO,
               N.CODOPER AS CODOPER,
               NVL(N.CONDVENDA, 1) AS CONDVENDA,
               NVL(N.TIPOVENDA, 'VV') AS TIPOVENDA,
               NULL AS TIPODESCARGA,
               NVL(N.CODCOBSEFAZ, '01') AS CODCOBSEFAZ,
<@partes codigoCliente="N.CODCLI"/>
          FROM ${saida[0]} N
          JOIN PCFILIAL F ON F.CODIGO = N.CODFILIAL
          LEFT JOIN PCCIDADE CF ON CF.CODCIDADE = F.CODCIDADE
          LEFT JOIN PCCLIENT C ON C.CODCLI = N.CODCLI
          LEFT JOIN PCCIDADE CC ON CC.CODCIDADE = C.CODCIDADE
         WHERE N.DTCANCEL IS NULL
           AND N.ESPECIE = 'NE'
<#if tipo == 2 && listaTransacoes??>
           AND N.NUMTRANSVENDA IN (${listaTransacoes})
<#else>
           AND NVL(N.SITUACAONFE, 0) = 0
           AND N.DTSAIDA >= TRUNC(SYSDATE) - CAST(:dias AS NUMBER(6))
</#if>
        UNION ALL
</#list>
        SELECT E.NUMTRANSENT AS NUM_TRANSACAO,
               E.NUMTRANSENT AS NUMERO_TRANSACAO,
               0 AS MOVIMENTO,
               'N' AS PREFATURAMENTO,
               NVL(E.ENVIADASEMRESPOSTA, 'N') AS ENVIADASEMRESPOSTA,
               NVL(E.TIPOEMISSAO, 1) AS TIPO_EMISSAO,
               NVL(E.SITUACAONFEEPEC, 0) AS SITUACAO_NFE_EPEC,
               NVL(E.QTDTENTATIVAREJEICAO, 0) AS QTD_REPROCESSAMENTO_NFE,
               CASE WHEN NVL((SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P WHERE P.NOME = 'AMBIENTENFE' AND P.CODFILIAL = E.CODFILIAL),
                             (SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P WHERE P.NOME = 'AMBIENTENFE' AND P.CODFILIAL = '99')) = 'P'
                    THEN 1 ELSE 2 END AS AMBIENTE,
               E.CODFILIAL AS CODIGO_FILIAL,
               E.NUMNOTA AS NUMERO_NOTA,
               E.SERIE,
               '55' AS MODELO,
               1 AS TIPO_DANFE,
               E.DTENT AS DATA_HORA_EMISSAO,
               E.DTHORAENTRADA AS DATA_HORA_ENTREGA,
               E.DTHORACONTINGENCIA AS DTHORA_CONTINGENCIA,
               E.JUSTIFICATIVACONTINGENCIA AS JUSTIFICATIVA,
               E.CODIGONUMERICOCHAVE AS CODIGO_NUMERICO_CHAVE,
               NVL(E.NATUREZAOPERACAO, 'DEVOLUCAO') AS NATUREZA_OP,
               E.CODFISCAL AS CODIGO_FISCAL,
               NVL(E.FINALIDADENFE, 4) AS FINALIDADE,
               1 AS INDICADOR_PRESENCA,
               (SELECT MAX(M.CODOPER) FROM PCMOV M WHERE M.NUMTRANSENT = E.NUMTRANSENT) AS COD_OPERACAO,
               (SELECT MAX(M.CODOPER) FROM PCMOV M WHERE M.NUMTRANSENT = E.NUMTRANSENT) AS CODOPER,
               1 AS CONDVENDA,
               'DV' AS TIPOVENDA,
               E.TIPODESCARGA AS TIPODESCARGA,
               '90' AS CODCOBSEFAZ,
<@partes codigoCliente="E.CODFORNEC"/>
          FROM PCNFENT E
          JOIN PCFILIAL F ON F.CODIGO = E.CODFILIAL
          LEFT JOIN PCCIDADE CF ON CF.CODCIDADE = F.CODCIDADE
          LEFT JOIN PCCLIENT C ON C.CODCLI = E.CODFORNEC
          LEFT JOIN PCCIDADE CC ON CC.CODCIDADE = C.CODCIDADE
         WHERE E.ESPECIE = 'NE'
           -- the branch's own entries (a client's return): the counterpart is the client
           AND E.TIPODESCARGA IN ('6', '8', 'T')
<#if tipo == 2 && listaTransacoes??>
           AND 1 = 0
<#else>
           AND NVL(E.SITUACAONFE, 0) = 0
           AND E.DTENT >= TRUNC(SYSDATE) - CAST(:dias AS NUMBER(6))
</#if>
               )
<#if orderby == "NT">
 ORDER BY NUM_TRANSACAO
<#elseif orderby == "CF">
 ORDER BY CODIGO_FILIAL
<#elseif orderby == "NF">
 ORDER BY NUMERO_NOTA
<#elseif orderby == "UD">
 ORDER BY SIGLA_UF_D
<#elseif orderby == "UF">
 ORDER BY SIGLA_UF_E, CODIGO_FILIAL
<#elseif orderby == "FN">
 ORDER BY CODIGO_FILIAL, NUMERO_NOTA
</#if>
       )
 WHERE ROWNUM <= :quantidade
