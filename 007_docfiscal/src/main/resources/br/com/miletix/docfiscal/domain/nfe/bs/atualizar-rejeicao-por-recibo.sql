-- The rejection SEFAZ answered for a whole batch (receipt) of outgoing notes.
UPDATE PCNFSAID
   SET SITUACAONFE = :situacaoNfe
 WHERE RECIBONFE = :recibo
