-- an error the code found on the note (message code of PCMENSAGEMNFE and an auxiliary code, e.g. the item)
INSERT INTO PCERRONFE (NUMTRANSACAO, MOVIMENTO, CODMENSAGEM, CODAUXILIAR, DATA)
VALUES (:numTransacao, :movimento, :codMensagem, :codAuxiliar, SYSDATE)
