SELECT COALESCE(MAX(proximaseq), 0) AS proximaseq
  FROM validador_sequencia
 WHERE idparceiro = :idparceiro
