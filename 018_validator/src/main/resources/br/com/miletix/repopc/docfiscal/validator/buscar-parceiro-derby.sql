SELECT idparceiro, secret, dataexpiracao, ativo, hash
  FROM validador_parceiro
 ORDER BY idparceiro
