-- NF-e e-mails waiting in the queue: the recipient the ERP put in, else the note's client (or supplier)
SELECT F.CHAVENFE,
       NVL(F.EMAIL, NVL((SELECT MAX(C.EMAIL) FROM PCNFSAID S JOIN PCCLIENT C ON C.CODCLI = S.CODCLI
                          WHERE S.CHAVENFE = F.CHAVENFE),
                        (SELECT MAX(P.EMAIL) FROM PCNFENT E JOIN PCFORNEC P ON P.CODFORNEC = E.CODFORNEC
                          WHERE E.CHAVENFE = F.CHAVENFE))) AS EMAIL
  FROM PCEMAILNFE F
 WHERE F.PROCESSANDO = 'S'
   AND F.ERRO IS NULL
 ORDER BY F.DTINCLUSAO
