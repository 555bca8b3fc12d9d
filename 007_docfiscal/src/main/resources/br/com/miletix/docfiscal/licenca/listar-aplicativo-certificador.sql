-- the certificador agent installed in the ERP database, with the client and database it is licensed to
SELECT L.CODCLIPC, L.IDBANCO, A.VERSAO
  FROM PCAPLICATIVO A, PCAUTLICENCA L
 WHERE A.DESCRICAO = 'CERTIFICADOR'
   AND A.VERSAO >= :versaoMinima
 ORDER BY A.VERSAO DESC
