SELECT codfilial, certificado, senha, browser, serial, cnpj, validade
  FROM certificado
 ORDER BY codfilial
