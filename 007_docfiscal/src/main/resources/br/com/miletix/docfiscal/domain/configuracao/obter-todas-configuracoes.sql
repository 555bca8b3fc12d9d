SELECT configuracao_key, configuracao_value
  FROM configuracao
 ORDER BY configuracao_key
