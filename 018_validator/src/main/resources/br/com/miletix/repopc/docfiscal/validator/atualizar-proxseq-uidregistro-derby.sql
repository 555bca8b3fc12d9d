UPDATE validador_sequencia
   SET proximaseq = proximaseq + 1
 WHERE idparceiro = :idparceiro
