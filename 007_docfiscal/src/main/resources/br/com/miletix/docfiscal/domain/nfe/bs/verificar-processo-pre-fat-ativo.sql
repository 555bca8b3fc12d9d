-- branches whose pre-billing process is on (parameter of routine 132)
SELECT COUNT(*) AS QUANTIDADE
  FROM PCPARAMFILIAL
 WHERE NOME = 'UTILIZAPREFATURAMENTO'
   AND VALOR = 'S'
