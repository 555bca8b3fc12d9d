SELECT codfilial, certificado, senha, browser, serial, cnpj, validade
  FROM certificado
 WHERE codfilial = :codfilial
