-- the branch's way of treating a client the tax authority does not enable (its own value, else branch 99's)
SELECT NVL(MAX(CASE WHEN CODFILIAL = :CODFILIAL THEN VALOR END),
           MAX(CASE WHEN CODFILIAL = '99' THEN VALOR END)) AS TIPOVALIDACAOSEFAZ
  FROM PCPARAMFILIAL
 WHERE NOME = 'TIPOVALIDACAOSEFAZ'
