-- The referenced sale was issued before the ICMS sharing began (2016).
SELECT COUNT(*) AS CONTADOR
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :numTransacao
   AND DTSAIDA < DATE '2016-01-01'
