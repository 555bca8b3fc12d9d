-- the notes of the batch were sent and their answer is awaited
UPDATE PCNFSAID
   SET ENVIADASEMRESPOSTA = 'S'
 WHERE NUMLOTENFE = :numlotenfe
