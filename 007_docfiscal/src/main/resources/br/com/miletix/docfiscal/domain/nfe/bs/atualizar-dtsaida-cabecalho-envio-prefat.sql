-- A pre-billed note dated before today is issued today: its header takes today's date (no row changed when it
-- already has it, and then none of the other pre-billing dates are touched).
UPDATE PCNFSAIDPREFAT
   SET DTSAIDA = TRUNC(SYSDATE)
 WHERE NUMTRANSVENDA = :numtransacao
   AND DTSAIDA < TRUNC(SYSDATE)
