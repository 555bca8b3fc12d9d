INSERT INTO validador_token (idparceiro, id, token, dataexpiracao, permiteassinar, hash)
VALUES (:idparceiro, :id, :token, :dataexpiracao, :permiteassinar, :hash)
