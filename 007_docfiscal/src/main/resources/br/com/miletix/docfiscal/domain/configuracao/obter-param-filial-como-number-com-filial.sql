-- the branch's own value, else the general one (branch 99)
SELECT TO_NUMBER(NVL(MAX(CASE WHEN CODFILIAL = :codigoFilial THEN VALOR END),
                     MAX(CASE WHEN CODFILIAL = '99' THEN VALOR END))) AS RESULTADO
  FROM PCPARAMFILIAL
 WHERE NOME = :nomeParametro
