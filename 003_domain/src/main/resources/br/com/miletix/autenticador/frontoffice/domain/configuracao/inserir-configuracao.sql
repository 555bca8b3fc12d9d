INSERT INTO configuracao (configuracao_key, configuracao_value) VALUES (:configuracao_key, :configuracao_value)
