-- The CT-e goes back to pending, without number, key, receipt or batch, to be sent again.
UPDATE PCNFSAID
   SET SITUACAOCTE = 0, NUMNOTA = NULL, CHAVECTE = NULL, RECIBOCTE = NULL, NUMLOTECTE = NULL, ENVIADACTE = 'N'
 WHERE NUMTRANSVENDA = :numtransacao
