INSERT INTO banco (dbtype, host, porta, servico, username, password, identificacao_conexao, tipo_servico, utilizaoci)
VALUES (:dbtype, :host, :porta, :servico, :username, :password, :identificacaoConexao, :tipo_servico, :utilizaoci)
