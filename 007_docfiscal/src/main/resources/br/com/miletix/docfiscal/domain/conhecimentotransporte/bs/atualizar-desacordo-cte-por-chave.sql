UPDATE PCNFENT
   SET PROTOCOLODESACORDO = :protocoloDesacordo,
       DTHORADESACORDO = TO_DATE(:dtHoraDesacordo, 'DD/MM/YYYY HH24:MI:SS'),
       OBSDESACORDO = :obsDesacordo
 WHERE CHAVECTE = :chaveCte
