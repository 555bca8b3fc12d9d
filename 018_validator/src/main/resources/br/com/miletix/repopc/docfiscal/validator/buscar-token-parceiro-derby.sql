SELECT id, token, dataexpiracao, permiteassinar, hash
  FROM validador_token
 WHERE idparceiro = :idparceiro
 ORDER BY id
