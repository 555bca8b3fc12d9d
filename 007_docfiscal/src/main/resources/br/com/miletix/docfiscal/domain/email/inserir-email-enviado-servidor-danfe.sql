-- log of a DANFE PDF sent from the laid-out folder
INSERT INTO PCLOGENVIOEMAILDANFE (NUMTRANSACAO, DTEMISSAO, MOVIMENTO, CHAVENFE, NUMCAR, DTENVIO, EMAIL, DIRETORIO, CODFILIAL)
VALUES (:transacao, :dtemissao, :movimento, :chavenfe, :carregamento, :dataenvio, :email, :diretorio, :codfilial)
