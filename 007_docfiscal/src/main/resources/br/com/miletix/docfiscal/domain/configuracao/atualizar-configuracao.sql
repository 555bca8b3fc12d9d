UPDATE configuracao
   SET configuracao_value = :configValue
 WHERE configuracao_key = :configKey
