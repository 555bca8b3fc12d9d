-- A TV14 sale (condition 14): its sales-force order takes the note's transaction.
UPDATE PCPEDCFVMANIF
   SET NUMTRANSVENDA = :numTransacao
 WHERE NUMPED IN (SELECT NUMPED FROM PCNFSAID WHERE NUMTRANSVENDA = :numTransacao)
