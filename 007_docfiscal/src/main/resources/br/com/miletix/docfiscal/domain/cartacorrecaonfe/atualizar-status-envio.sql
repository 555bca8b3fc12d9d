UPDATE PCCARTACORRECAOC
   SET SITUACAOCCE = :situacaoCce,
       CHAVECCE = :chaveCce,
       PROTOCOLOCCE = :protocoloCce
 WHERE NUMCARTACORRECAO = :numeroCartaCorrecao
