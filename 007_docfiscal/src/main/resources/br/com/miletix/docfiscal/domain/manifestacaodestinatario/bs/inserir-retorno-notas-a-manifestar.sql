INSERT INTO PCRETCONSMANIFDEST (IDLOTE, CODFILIAL, DTREQUISICAO, AMBIENTE, NSU, NUMNOTA, CHAVENFE, SITUACAONFE)
VALUES (:idLote, :codfilial, :dataRequisicao, :ambiente, :nsu, :numNota, :chaveNfe, :situacaonfe)
