-- a pre-billed note whose date is before today gets its dates rewritten before it is sent
SELECT CASE WHEN COUNT(*) > 0 THEN 'S' ELSE 'N' END AS DEVE_ALTERAR
  FROM PCNFSAIDPREFAT
 WHERE NUMTRANSVENDA = :numtransacao
   AND DTSAIDA < TRUNC(SYSDATE)
