-- items of the note with CFOP 5929 (sale already covered by a tax coupon)
SELECT COUNT(*) AS QTD
  FROM PCMOV
 WHERE NUMTRANSVENDA = :numTransacao
   AND CODOPER LIKE 'S%'
   AND CODFISCAL = 5929
