INSERT INTO validador_log_assinatura (idparceiro, uidregistro, assinatura, hash, data)
VALUES (:idparceiro, :uidregistro, :assinatura, :hash, :data)
