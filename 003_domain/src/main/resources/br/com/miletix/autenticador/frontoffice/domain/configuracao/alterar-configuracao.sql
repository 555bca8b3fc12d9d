UPDATE configuracao SET configuracao_value = :configuracao_value WHERE configuracao_key = :configuracao_key
