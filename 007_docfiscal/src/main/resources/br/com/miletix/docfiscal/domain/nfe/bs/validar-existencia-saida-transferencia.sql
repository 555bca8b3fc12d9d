-- The outgoing note linked to the authorised entry note, with the number and series it must take from it.
SELECT S.NUMTRANSVENDA,
       E.NUMNOTA,
       E.SERIE
  FROM PCNFSAID S
  JOIN PCNFENT E ON E.NUMTRANSENT = S.NUMTRANSENTORIG
 WHERE E.NUMTRANSENT = :numtransacao
   AND :chave IS NOT NULL
   AND :especie IS NOT NULL
