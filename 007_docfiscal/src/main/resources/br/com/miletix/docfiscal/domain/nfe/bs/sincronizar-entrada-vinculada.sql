-- The linked entry note takes the outgoing note's key, number, series and observation.
UPDATE PCNFENT
   SET CHAVENFE = :chave,
       NUMNOTA = :numnota,
       SERIE = :serie,
       OBSNFE = :obsnfe,
       ESPECIE = :especie
 WHERE NUMTRANSENT = :numtransentorigem
