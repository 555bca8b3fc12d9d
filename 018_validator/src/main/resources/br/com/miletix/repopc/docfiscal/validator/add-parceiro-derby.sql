INSERT INTO validador_parceiro (idparceiro, secret, dataexpiracao, ativo, hash)
VALUES (:idparceiro, :secret, :dataexpiracao, :ativo, :hash)
