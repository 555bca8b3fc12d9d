-- Pre-billed notes of a receipt whose consolidation failed.
UPDATE PCNFSAIDPREFAT
   SET SITUACAONFE = :situacaoNfe
 WHERE RECIBONFE = :recibo
