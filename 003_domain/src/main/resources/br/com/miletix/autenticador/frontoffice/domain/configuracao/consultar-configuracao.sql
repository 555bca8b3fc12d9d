SELECT configuracao_key, configuracao_value FROM configuracao WHERE configuracao_key = :configuracao_key
