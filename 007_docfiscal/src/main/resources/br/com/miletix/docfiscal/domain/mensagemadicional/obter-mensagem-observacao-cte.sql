-- The freight observation of a transport document (CT-e), from its outgoing header.
SELECT OBS AS OBSCONHECFRETE
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :numTransacao
