-- Change given to the buyer: none is recorded on the stand-in's notes.
SELECT CAST(0 AS NUMBER(14,2)) AS VALOR_TROCO
  FROM DUAL
 WHERE :numTransacao IS NOT NULL
   AND :mov IS NOT NULL
