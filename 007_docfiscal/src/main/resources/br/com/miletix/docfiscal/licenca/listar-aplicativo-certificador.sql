-- the certificador agent installed in the ERP database, the client's code at the vendor and the database's id
SELECT C.CODCLIPC, TO_CHAR(D.DBID) AS IDBANCO, A.VERSAO
  FROM PCAPLICATIVO A, PCCONSUM C, V$DATABASE D
 WHERE A.DESCRICAO = 'CERTIFICADOR'
   AND A.VERSAO >= :versaoMinima
 ORDER BY A.VERSAO DESC
