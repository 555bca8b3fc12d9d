SELECT host, porta, servico, username, password, dbtype, identificacao_conexao, tipo_servico, utilizaoci
  FROM banco
 WHERE dbtype = :dbtype
