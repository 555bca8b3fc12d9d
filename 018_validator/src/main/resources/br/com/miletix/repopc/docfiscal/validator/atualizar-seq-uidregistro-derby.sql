UPDATE validador_sequencia
   SET proximaseq = :uidregistro
 WHERE idparceiro = :idparceiro
