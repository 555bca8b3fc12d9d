SELECT sigla, descricao, codigo_ibge, tipocontingencia, tipocontingenciacte
  FROM estado
 ORDER BY sigla
