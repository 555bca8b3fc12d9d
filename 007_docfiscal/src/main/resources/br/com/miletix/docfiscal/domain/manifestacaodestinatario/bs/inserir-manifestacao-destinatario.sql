INSERT INTO PCMANIFDESTINATARIO (CODIGO, CODFILIAL, NSU, CHAVENFE, SITUACAONFE, TIPODOCUMENTO, CNPJCPF, IE, NOME,
       TIPONOTA, FINALIDADENFE, DTEMISSAO, DTAUTORIZACAO, VALORNOTA, UF, AMBIENTE, DTRECEBIMENTO, SITCONFIRMACAODEST)
VALUES (:codigo, :filial, :nsu, :chaveNfe, :situacaoNfe, :tipoDocumento, :cnpjCpf, :ie, :nome,
       :tipoNota, :finalidadeNfe, :dataEmissao, :dataAutorizacao, :valorNota, :uf, :ambiente, :dataRecebimento,
       :situacaoConfirmacao)
