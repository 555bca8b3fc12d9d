-- A transfer: the entry note of the receiving branch linked to the authorised outgoing note, with the number,
-- series and observation it must take from it.
SELECT E.NUMTRANSENT,
       S.NUMNOTA,
       S.SERIE,
       S.OBSNFE
  FROM PCNFENT E
  JOIN PCNFSAID S ON S.NUMTRANSVENDA = E.NUMTRANSVENDAORIG
 WHERE S.NUMTRANSVENDA = :numtransacao
   AND :chave IS NOT NULL
   AND :especie IS NOT NULL
