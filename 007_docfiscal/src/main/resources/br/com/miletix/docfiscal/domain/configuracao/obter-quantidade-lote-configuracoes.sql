SELECT configuracao_value AS quantidade_lote
  FROM configuracao
 WHERE configuracao_key = 'servidor.configuracao.formacao.lote.qtde.documentos'
