SELECT codcli, devevalidar, dataatualizacao, dtatualhabilitacao, hash
  FROM validador_cliente
 WHERE codcli = :codcli
