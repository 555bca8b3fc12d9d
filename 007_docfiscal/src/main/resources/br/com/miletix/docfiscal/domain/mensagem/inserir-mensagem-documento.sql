INSERT INTO PCMENSAGEM${documento} (CODIGO, MENSAGEM)
VALUES (:codigo, :mensagem)
