INSERT INTO certificado (codfilial, certificado, senha, browser, serial, cnpj, validade)
VALUES (:codfilial, :certificado, :senha, :browser, :serial, :cnpj, :validade)
