-- the outgoing note that held the first voided number (0 when none did)
SELECT NVL(MAX(NUMTRANSVENDA), 0) AS NUMTRANSACAOVENDA
  FROM PCNFSAID
 WHERE NUMNOTA = :numnota
   AND SERIE = TO_CHAR(:serie)
   AND CODFILIAL = :codfilial
   AND MOD(EXTRACT(YEAR FROM DTSAIDA), 100) = MOD(:ano, 100)
