INSERT INTO validador_cliente (codcli, devevalidar, dataatualizacao, dtatualhabilitacao, hash)
VALUES (:codcli, :devevalidar, :dataatualizacao, :dtatualhabilitacao, :hash)
