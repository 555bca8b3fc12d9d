-- What docfiscal changed on a CT-e (e.g. its cancel: key and reason; the answer sent to the ERP).
INSERT INTO PCLOGALTERACAODADOS (DATA, PROGRAMA, TABELA, OBSERVACOES, OBSERVACOES2)
VALUES (SYSDATE, :programa, :tabela, :observacoes, :observacoes2)
