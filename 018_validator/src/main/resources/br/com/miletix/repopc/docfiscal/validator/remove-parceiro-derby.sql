DELETE FROM validador_parceiro
 WHERE idparceiro = :idparceiro
