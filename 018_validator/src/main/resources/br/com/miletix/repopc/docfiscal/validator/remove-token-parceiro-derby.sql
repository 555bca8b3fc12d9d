DELETE FROM validador_token
 WHERE idparceiro = :idparceiro
   AND id = :id
