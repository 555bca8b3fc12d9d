SELECT estado, ambiente, servico, tipocontingencia, autorizacao, ret_autorizacao, download, cons_destinatario,
       recepcao, ret_recepcao, inutilizacao, cons_protocolo, cons_cadastro, status_servico, recepcao_evento,
       cancelamento, qrcode
  FROM webservice
<#if estado??>
 WHERE estado = :estado
   AND ambiente = :ambiente
   AND servico = :servico
</#if>
 ORDER BY servico, ambiente, estado
