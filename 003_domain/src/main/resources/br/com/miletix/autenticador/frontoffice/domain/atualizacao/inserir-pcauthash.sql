INSERT INTO PCAUTHASH (CODCLI, AUTLICENCA, AUTCNPJ, AUTUSUARIO, AUTPERFIL, CODIGOHASH)
VALUES (:codcli, :autlicenca, :autcnpj, :autusuario, :autperfil, :codigohash)
