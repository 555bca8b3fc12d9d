-- stock-failure messages the ERP logged and no one has dealt with yet
SELECT CODMENS, ASSUNTO, MENSAGEM
  FROM PCMENSAGEMLOGFALHA
 WHERE NVL(EXCLUIDO, 'N') = 'N'
 ORDER BY CODMENS
