-- the note's history is dropped when a new entry cannot be written to it
DELETE FROM PCHISTPROCESSAMENTONFE
 WHERE NUMTRANSACAO = :numtransacao
   AND MOVIMENTO = :movimento
