-- The entry note goes back to pending, without number, key, receipt or batch, to be numbered and sent again.
UPDATE PCNFENT
   SET SITUACAONFE = 0, NUMNOTA = NULL, CHAVENFE = NULL, RECIBONFE = NULL, NUMLOTENFE = NULL, CODIGONUMERICOCHAVE = NULL,
       ENVIADASEMRESPOSTA = 'N'
 WHERE NUMTRANSENT = :numtransacao
