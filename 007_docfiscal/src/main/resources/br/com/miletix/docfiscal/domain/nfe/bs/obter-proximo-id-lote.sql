-- the next free batch number
SELECT NVL(MAX(NUMLOTE), 0) + 1 AS NUMLOTE
  FROM PCLOTENFE
