-- records why the queue's e-mail of a key and recipient failed (an empty recipient matches the row without one)
UPDATE PCEMAILNFE
   SET ERRO = :erro,
       DTERRO = SYSDATE,
       PROCESSANDO = 'N'
 WHERE CHAVENFE = :chavenfe
   AND NVL(LOWER(TRIM(EMAIL)), ' ') = COALESCE(NULLIF(LOWER(TRIM(:email)), ''), ' ')
