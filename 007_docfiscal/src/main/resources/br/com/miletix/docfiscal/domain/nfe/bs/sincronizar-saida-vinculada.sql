-- The linked outgoing note takes the entry note's key, number, series, protocol and status.
UPDATE PCNFSAID
   SET CHAVENFE = :chave,
       NUMNOTA = :numnota,
       SERIE = :serie,
       PROTOCOLONFE = :protocolonfe,
       SITUACAONFE = :situacaonfe,
       ESPECIE = :especie
 WHERE NUMTRANSVENDA = :numtransentorigem
