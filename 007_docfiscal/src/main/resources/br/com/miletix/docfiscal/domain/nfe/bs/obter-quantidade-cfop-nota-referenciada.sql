-- Items of the referenced sale that went inside the state (CFOP 5xxx): such a sale shared no ICMS, nor does its return.
SELECT COUNT(*) AS CONTADOR
  FROM PCMOV
 WHERE NUMTRANSVENDA = :numTransacao
   AND CODOPER LIKE 'S%'
   AND CODFISCAL BETWEEN 5000 AND 5999
