-- The pre-billed instalments fall due on the delivery date when the branch says so (utilizaDataEntrega S and a
-- delivery date), else as many days later as the note's issue moved (diferenca).
UPDATE PCPRESTPREFAT
   SET DTVENC = CASE WHEN :utilizaDataEntrega = 'S'
                     THEN NVL(CAST(:dtentrega AS DATE), DTVENC + CAST(:diferenca AS NUMBER(6)))
                     ELSE DTVENC + CAST(:diferenca AS NUMBER(6)) END
 WHERE NUMTRANSVENDA = :numtransacao
