-- The items of the pre-billed note move with its header to today.
UPDATE PCMOVPREFAT
   SET DTMOV = TRUNC(SYSDATE)
 WHERE NUMTRANSVENDA = :numtransacao
