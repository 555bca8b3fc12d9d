SELECT codigo, descricao
  FROM ambiente
 ORDER BY codigo
