UPDATE PCFILIAL
   SET ULTNSU = :nsu,
       DTULTNSU = :data
 WHERE CODIGO = :codigoFilial
