-- whether the client is exempt from the check at the tax authority
SELECT NVL(DESCONSVALIDASEFAZ, 'N') AS DESCONSVALIDASEFAZ
  FROM PCCLIENT
 WHERE CODCLI = :codcli
