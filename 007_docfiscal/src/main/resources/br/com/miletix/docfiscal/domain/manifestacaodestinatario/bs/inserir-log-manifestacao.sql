INSERT INTO PCMANIFDESTINATARIOLOG (CODIGO, DATA, CODFILIAL, OPCAOUTILIZADA, SITCONFIRMACAODEST, TIPOEVENTO,
       DESCRICAOEVENTO, PROTOCOLOEVENTO, AUTOMATICO)
VALUES (:codigo, :data, :codfilial, :opcaoutilizada, :sitconfirmacaodest, :tipoevento,
       :descricaoevento, :protocoloevento, :automatico)
