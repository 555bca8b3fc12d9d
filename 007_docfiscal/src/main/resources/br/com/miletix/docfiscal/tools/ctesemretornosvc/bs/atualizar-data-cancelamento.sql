-- The CT-e's transaction (the new copy that was cancelled, or the one whose number was voided) cancelled in the ERP.
UPDATE PCNFSAID
   SET DTCANCEL = :dtcancel
 WHERE NUMTRANSVENDA = :numtransacao
