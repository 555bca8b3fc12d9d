-- Complementary texts the ERP attached to the note.
SELECT C.COMPLEMENTO
  FROM PCCOMPLEMENTO C
 WHERE C.NUMTRANSACAO = :transacao
   AND C.TABELA = :tabela
 ORDER BY C.SEQUENCIA
