-- The situation of the TV14 order (manifest) the note came from.
UPDATE PCPEDCFVMANIF
   SET SITUACAONFE = :situacaonfe
 WHERE NUMTRANSACAO = :numtransacao
