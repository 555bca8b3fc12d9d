INSERT INTO validador_sequencia (idparceiro, proximaseq)
VALUES (:idparceiro, :uidregistro)
