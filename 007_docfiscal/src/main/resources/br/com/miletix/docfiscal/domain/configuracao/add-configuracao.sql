INSERT INTO configuracao (configuracao_key, configuracao_value)
VALUES (:configKey, :configValue)
