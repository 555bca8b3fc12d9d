-- the branch's own value, else the general one (branch 99)
SELECT CAST(NVL(MAX(CASE WHEN CODFILIAL = :codigoFilial THEN VALOR END),
                     MAX(CASE WHEN CODFILIAL = '99' THEN VALOR END)) AS NUMBER(10)) AS RESULTADO
  FROM PCPARAMFILIAL
 WHERE NOME = :nomeParametro
