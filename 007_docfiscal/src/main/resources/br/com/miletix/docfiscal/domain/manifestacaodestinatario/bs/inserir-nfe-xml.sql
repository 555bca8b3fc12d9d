INSERT INTO PCXMLENTRADAMERCADORIA (CHAVENFE, CODIGO, CODFILIAL, CUF, ANOMES, CNPJ, MODELO, SERIE, NUMNOTA, TPEMIS,
       CODIGONUMERICO, DV, FEZDOWNLOADXML, DADOSXML, CODSTATUSDOWNLOAD, DESCSTATUSDOWNLOAD, DTDOWNLOAD)
VALUES (:chaveNfe, :codigo, :codFilial, :siglaUf, :anoMes, :cnpj, :modelo, :serie, :numNota, :emissaoNfe,
       :codigoNumerico, :digitoVerificador, :fezDownloadXml, :dadosXml, :codStatusDownload, :descStatusDownload, SYSDATE)
