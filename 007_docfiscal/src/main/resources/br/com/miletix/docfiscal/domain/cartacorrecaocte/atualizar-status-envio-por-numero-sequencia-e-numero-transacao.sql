UPDATE PCCARTACORRECAOCTE
   SET SITUACAO = :situacao,
       CHAVECCE = :chaveCce
 WHERE NUMTRANSACAO = :numeroTransacao
   AND NUMSEQUENCIA = :numeroSequencia
