UPDATE banco
   SET host = :host, porta = :porta, servico = :servico, username = :username, password = :password,
       identificacao_conexao = :identificacaoConexao, tipo_servico = :tipo_servico, utilizaoci = :utilizaoci
 WHERE dbtype = :dbtype
