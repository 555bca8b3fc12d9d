DELETE FROM validador_assinatura_pendente
 WHERE idparceiro = :idparceiro
   AND uidregistro = :uidregistro
