-- The pre-billed instalments are issued today, with their note.
UPDATE PCPRESTPREFAT
   SET DTEMISSAO = TRUNC(SYSDATE)
 WHERE NUMTRANSVENDA = :numtransacao
