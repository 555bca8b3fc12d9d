INSERT INTO PCAUTUSUARIO (CODCLI, CODPERFIL, TIPOBD, QUANTIDADE, DTEXPIRACAO)
VALUES (:codcli, :codperfil, :tipobd, :quantidade, :dtexpiracao)
