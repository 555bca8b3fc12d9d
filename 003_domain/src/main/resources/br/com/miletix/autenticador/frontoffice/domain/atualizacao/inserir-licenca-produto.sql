INSERT INTO PCLICENCAPRODUTO (LICENCAID, FORMAVALIDACAO, TOTALUSUARIO, CODPERFIL, IDENTIFICADOR, DATAINICIAL, DATAFINAL,
       ACESSOTOTAL, ORDEM)
VALUES (:licencaId, :formaValidacao, :totalUsuario, :codPerfil, :identificador, :dataInicial, :dataFinal,
       :acessoTotal, :ordem)
