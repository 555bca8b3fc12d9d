-- CT-e authorised or cancelled in the last :qtdeDias days whose distribution XML (the cteProc kept in PCDOCELETRONICO)
-- is missing, with the state's IBGE code (the key's first two digits) and the branch's CT-e environment (P/H).
SELECT S.NUMTRANSVENDA AS NUMTRANSACAO,
       S.CHAVECTE,
       S.CODFILIAL AS FILIAL,
       SUBSTR(S.CHAVECTE, 1, 2) AS UF,
       S.DTSAIDA AS DTEMISSAO,
       S.PROTOCOLOCTE,
       DECODE(NVL(F.AMBIENTECTE, 2), 1, 'P', 'H') AS AMBIENTECTE
  FROM PCNFSAID S
  JOIN PCFILIAL F ON F.CODIGO = S.CODFILIAL
 WHERE S.SITUACAOCTE IN (100, 150, 101, 135, 155)
   AND S.CHAVECTE IS NOT NULL
   AND S.DTSAIDA >= TRUNC(SYSDATE) - CAST(:qtdeDias AS NUMBER)
   AND NOT EXISTS (SELECT 1
                     FROM PCDOCELETRONICO D
                    WHERE D.NUMTRANSACAO = S.NUMTRANSVENDA
                      AND D.MOVIMENTO = 'S'
                      AND D.XMLCTE IS NOT NULL)
