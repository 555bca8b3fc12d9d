-- Documents the note refers to (the note a return or complement is about): by its key.
SELECT R.CHAVEACESSO AS CHAVE_ACESSO,
       R.TIPODOC AS DOCREF,
       R.CNPJ AS CNPJ_E,
       R.IE,
       R.MODELO,
       R.NUMNOTA AS NUMERO_NOTA,
       R.SERIE,
       R.UF AS SIGLA_UF,
       R.NUMSEQECF
  FROM PCNFREFERENCIADA R
 WHERE R.NUMTRANSACAO = :numTransacao
   AND R.MOVIMENTO = :movimento
