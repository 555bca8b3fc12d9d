<#-- request key -> column of the webservice table; only the keys the request carries are written -->
<#assign colunas = {"autorizacao": "autorizacao", "retAutorizacao": "ret_autorizacao", "download": "download",
  "consDestinatario": "cons_destinatario", "recepcao": "recepcao", "retRecepcao": "ret_recepcao",
  "inutilizacao": "inutilizacao", "consProtocolo": "cons_protocolo", "consCadastro": "cons_cadastro",
  "statusServico": "status_servico", "recepcaoEvento": "recepcao_evento", "cancelamento": "cancelamento",
  "qrcode": "qrcode", "tipocontingencia": "tipocontingencia"}>
