INSERT INTO PCLICENCA (LICENCAID, VERSAO, EMAILRESPONSAVEL, STATUS, MODELOVERSAO, VERSAOWINTHOR, VERSAOPATCH, MODELO)
VALUES (:licencaid, :versao, :emailresponsavel, :status, :modeloversao, :versaowinthor, :versaopatch, :modelo)
