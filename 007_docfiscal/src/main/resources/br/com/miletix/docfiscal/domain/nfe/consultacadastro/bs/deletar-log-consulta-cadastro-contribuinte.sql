-- The registry queries' log rows older than a month.
DELETE FROM PCLOGCONTROLEFISCAL
 WHERE OPCAO = :opcao
   AND DATA < ADD_MONTHS(TRUNC(SYSDATE), -1)
