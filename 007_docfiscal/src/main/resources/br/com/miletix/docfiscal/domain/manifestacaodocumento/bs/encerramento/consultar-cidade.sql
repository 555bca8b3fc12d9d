-- the closing city, by the ERP's city code: its IBGE code and state
SELECT C.CODIBGE AS CODIGO_IBGE,
       C.UF AS UF_CIDADE
  FROM PCCIDADE C
 WHERE C.CODCIDADE = :codigoCidade
