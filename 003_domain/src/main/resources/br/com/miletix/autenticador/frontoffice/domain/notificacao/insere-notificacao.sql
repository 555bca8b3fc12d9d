INSERT INTO PCNOTIFICACAO (SEQUENCIA, CODIGOROTINA, DATAHORACADASTRO, VERSAOERRO, VERSAOERRONUMERICO, VERSAOSOLUCAO,
       VERSAOSOLUCAONUMERICO, MENSAGEM, BLOQUEIAABERTURAROTINA, TIPO, BLOQUEAREXECUCAOEMDIAS, STATUS, SEQUENCIAANULADA)
VALUES (:sequencia, :codigoRotina, :dataHoraCadastro, :versaoErro, :versaoErroNumerico, :versaoSolucao,
       :versaoSolucaoNumerico, :mensagem, :bloqueiaAberturaRotina, :tipo, :bloquearExecucaoEmDias, :status, :sequenciaAnulada)
