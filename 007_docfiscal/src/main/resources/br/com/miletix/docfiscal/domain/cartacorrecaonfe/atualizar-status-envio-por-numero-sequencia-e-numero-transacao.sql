UPDATE PCCARTACORRECAOC
   SET SITUACAOCCE = :situacao,
       CHAVECCE = :chaveCce
 WHERE NUMTRANSACAO = :numeroTransacao
   AND NUMSEQ = :numeroSequencia
   AND NVL(SITUACAOCCE, 0) = 0
