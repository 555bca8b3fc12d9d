-- puts a key and recipient in the e-mail queue
INSERT INTO PCEMAILNFE (CHAVENFE, EMAIL, CODFILIAL, TIPOENVIO, PROCESSANDO, DTINCLUSAO)
VALUES (:chavenfe, :email, :codfilial, :tipoenvio, :processando, SYSDATE)
