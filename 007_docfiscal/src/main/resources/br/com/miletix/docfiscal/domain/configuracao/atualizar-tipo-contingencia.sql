UPDATE estado
   SET tipocontingencia = :tipocontingencia
 WHERE sigla = :estado
