SELECT codigo, descricao
  FROM tipo_contingencia
 ORDER BY codigo
