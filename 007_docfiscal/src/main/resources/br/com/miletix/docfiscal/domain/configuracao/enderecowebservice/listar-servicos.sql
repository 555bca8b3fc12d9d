SELECT codigo, descricao
  FROM servico
 ORDER BY codigo
