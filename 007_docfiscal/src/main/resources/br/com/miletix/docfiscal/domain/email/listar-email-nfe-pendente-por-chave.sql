-- the queue's rows of one key and recipient
SELECT CHAVENFE, EMAIL, CODFILIAL, PROCESSANDO, ERRO
  FROM PCEMAILNFE
 WHERE CHAVENFE = :chavenfe
   AND LOWER(TRIM(EMAIL)) = LOWER(TRIM(:email))
