-- The outgoing note that has the key (0 rows: none).
SELECT NUMTRANSVENDA
  FROM PCNFSAID
 WHERE CHAVENFE = :chaveNfe
