-- Instalments of an outgoing note (accounts receivable); entry notes have none here.
SELECT P.PREST AS NUMPREST,
       P.DTVENC,
       CAST(P.VALOR AS NUMBER(14,2)) AS VALOR,
       CAST(NVL(P.VALORDESC, 0) AS NUMBER(14,2)) AS VALORDESC
  FROM PCPREST P
 WHERE P.NUMTRANSVENDA = :numTransacao
   AND :mov = 'S'
 ORDER BY P.DTVENC, P.PREST
