-- The pre-billed note's delivery date, the branch's setting for the instalments' due date (BASEVENCIMENTOPREFAT:
-- 'DE' = the delivery date; the branch's own value, else branch 99's) and the days between today and the
-- instalments' former issue date (read before their issue date is rewritten; 0 without instalments).
SELECT N.DTENTREGA AS DTENTREGA,
       NVL((SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P WHERE P.NOME = 'BASEVENCIMENTOPREFAT' AND P.CODFILIAL = N.CODFILIAL),
           (SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P WHERE P.NOME = 'BASEVENCIMENTOPREFAT' AND P.CODFILIAL = '99')) AS PARAMETRO,
       NVL((SELECT CAST(TO_CHAR(TRUNC(SYSDATE), 'J') AS NUMBER(8)) - CAST(TO_CHAR(TRUNC(MIN(R.DTEMISSAO)), 'J') AS NUMBER(8))
              FROM PCPRESTPREFAT R
             WHERE R.NUMTRANSVENDA = N.NUMTRANSVENDA), 0) AS DIFERENCA
  FROM PCNFSAIDPREFAT N
 WHERE N.NUMTRANSVENDA = :numtransacao
