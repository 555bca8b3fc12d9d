-- The texts of one message, in order; [COLUMN] marks where the SQL's column goes.
SELECT T.TEXTO
  FROM PCMENSAGEMADICIONALTEXTO T
 WHERE T.CODMENSAGEM = :codmensagem
 ORDER BY T.SEQUENCIA
