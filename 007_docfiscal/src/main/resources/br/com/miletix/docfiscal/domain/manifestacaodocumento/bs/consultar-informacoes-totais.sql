-- weight and value of the cargo: the sum over the notes carried
SELECT NVL(SUM(N.TOTPESO), 0) AS PESO,
       NVL(SUM(N.VLTOTAL), 0) AS VALOR_TOTAL
  FROM PCMDFEDOC D
  JOIN PCNFSAID N ON N.NUMTRANSVENDA = D.NUMTRANSVENDA
 WHERE D.NUMTRANSACAO = :numeroTransacao
