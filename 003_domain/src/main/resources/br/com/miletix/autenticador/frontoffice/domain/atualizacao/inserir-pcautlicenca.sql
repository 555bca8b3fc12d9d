INSERT INTO PCAUTLICENCA (CODCLI, IDBANCOPRODUCAO, IDBANCOTESTE, IDBANCOTESTE2, DTCNPJ, PERIODICIDADE, TIPOCLIENTE,
       TIPOVERSAO, RAZAOSOCIAL, NOMEFANTASIA, CIDADE, ESTADO, DTEXPIRACAO, DTEXCLUSAO)
VALUES (:codcli, :idbancoproducao, :idbancoteste, :idbancoteste2, :dtcnpj, :periodicidade, :tipocliente,
       :tipoversao, :razaosocial, :nomefantasia, :cidade, :estado, :dtexpiracao, :dtexclusao)
