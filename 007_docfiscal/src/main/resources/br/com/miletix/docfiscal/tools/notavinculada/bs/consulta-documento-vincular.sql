-- entry notes typed with series 'TP' in the last days, and the NF-e addressed to the branch that is their
-- document: same branch, the supplier's CNPJ as issuer and the note's number in the key
SELECT E.NUMTRANSENT, M.CHAVENFE CHAVE, 'NE' ESPECIE, E.NUMNOTA
  FROM PCNFENT E
  JOIN PCFORNEC F ON F.CODFORNEC = E.CODFORNEC
  JOIN PCMANIFDESTINATARIO M ON M.CODFILIAL = E.CODFILIAL
                            AND M.CNPJCPF = REGEXP_REPLACE(F.CGC, '[^0-9]', '')
                            AND CAST(SUBSTR(M.CHAVENFE, 26, 9) AS NUMBER) = E.NUMNOTA
 WHERE E.SERIE = 'TP'
   AND E.CHAVENFE IS NULL
   AND E.DTENT >= TRUNC(SYSDATE) - CAST(:qtdeDias AS NUMBER)
