-- The CT-e goes back to pending, without number, key, receipt or batch, to be sent again.
UPDATE PCNFENT
   SET SITUACAOCTE = 0, NUMNOTA = NULL, CHAVECTE = NULL, RECIBOCTE = NULL, NUMLOTECTE = NULL, ENVIADACTE = 'N'
 WHERE NUMTRANSENT = :numtransacao
