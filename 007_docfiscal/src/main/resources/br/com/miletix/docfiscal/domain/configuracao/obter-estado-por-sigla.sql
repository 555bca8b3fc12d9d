SELECT sigla, descricao, codigo_ibge, tipocontingencia, tipocontingenciacte
  FROM estado
 WHERE sigla = :estado
