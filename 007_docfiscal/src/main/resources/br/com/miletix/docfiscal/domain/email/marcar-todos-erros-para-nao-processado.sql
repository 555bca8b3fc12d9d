-- e-mails that failed wait in the queue again
UPDATE PCEMAILNFE
   SET ERRO = NULL,
       DTERRO = NULL,
       PROCESSANDO = 'S'
 WHERE ERRO IS NOT NULL
