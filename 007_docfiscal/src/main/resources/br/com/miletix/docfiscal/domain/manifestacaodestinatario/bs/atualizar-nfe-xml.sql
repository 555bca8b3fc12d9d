UPDATE PCXMLENTRADAMERCADORIA
   SET CODIGO = :codigo,
       CODFILIAL = :codFilial,
       CUF = :siglaUf,
       ANOMES = :anoMes,
       CNPJ = :cnpj,
       MODELO = :modelo,
       SERIE = :serie,
       NUMNOTA = :numNota,
       TPEMIS = :emissaoNfe,
       CODIGONUMERICO = :codigoNumerico,
       DV = :digitoVerificador,
       FEZDOWNLOADXML = :fezDownloadXml,
       DADOSXML = :dadosXml,
       CODSTATUSDOWNLOAD = :codStatusDownload,
       DESCSTATUSDOWNLOAD = :descStatusDownload,
       DTDOWNLOAD = SYSDATE
 WHERE CHAVENFE = :chaveNfe
