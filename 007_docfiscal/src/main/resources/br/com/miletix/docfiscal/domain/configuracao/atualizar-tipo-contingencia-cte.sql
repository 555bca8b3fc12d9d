UPDATE estado
   SET tipocontingenciacte = :tipocontingencia
 WHERE sigla = :estado
