-- the entry note takes its document's key and kind
UPDATE PCNFENT
   SET CHAVENFE = :chave,
       ESPECIE = :especie
 WHERE NUMTRANSENT = :numTransacao
   AND NUMNOTA = :numnota
