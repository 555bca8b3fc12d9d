-- the message was mailed: marked as dealt with
UPDATE PCMENSAGEMLOGFALHA
   SET EXCLUIDO = 'S'
 WHERE CODMENS = :codmens
