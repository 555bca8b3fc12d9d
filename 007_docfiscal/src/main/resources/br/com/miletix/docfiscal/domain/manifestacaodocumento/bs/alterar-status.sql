UPDATE PCMDFE
   SET SITUACAOMDFE = :situacao,
       VERSAOLAYOUT = :versaoLayout
 WHERE NUMTRANSACAO = :numeroTransacao
