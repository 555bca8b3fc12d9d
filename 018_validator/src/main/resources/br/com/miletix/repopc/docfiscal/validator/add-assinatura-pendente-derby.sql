INSERT INTO validador_assinatura_pendente (idparceiro, uidregistro)
VALUES (:idparceiro, :uidregistro)
