-- The partners' authorisation (018 validator): a cache of the client's data, its partners and their tokens as the
-- partners' back-office sends them, the signatures waiting per partner and their log.

CREATE TABLE validador_cliente (
    codcli INT NOT NULL PRIMARY KEY,
    devevalidar CHAR(1) NOT NULL,
    dataatualizacao TIMESTAMP,
    dtatualhabilitacao TIMESTAMP,
    hash VARCHAR(200)
);

CREATE TABLE validador_parceiro (
    idparceiro VARCHAR(100) NOT NULL PRIMARY KEY,
    secret VARCHAR(500),
    dataexpiracao TIMESTAMP,
    ativo CHAR(1) NOT NULL,
    hash VARCHAR(200)
);

CREATE TABLE validador_token (
    idparceiro VARCHAR(100) NOT NULL,
    id VARCHAR(100) NOT NULL,
    token VARCHAR(1000),
    dataexpiracao TIMESTAMP,
    permiteassinar CHAR(1) NOT NULL,
    hash VARCHAR(200),
    PRIMARY KEY (idparceiro, id)
);

-- The next UIDRegistro per partner.
CREATE TABLE validador_sequencia (
    idparceiro VARCHAR(100) NOT NULL PRIMARY KEY,
    proximaseq INT NOT NULL
);

CREATE TABLE validador_assinatura_pendente (
    idparceiro VARCHAR(100) NOT NULL,
    uidregistro INT NOT NULL,
    PRIMARY KEY (idparceiro, uidregistro)
);

CREATE TABLE validador_log_assinatura (
    idparceiro VARCHAR(100) NOT NULL,
    uidregistro INT NOT NULL,
    assinatura VARCHAR(2000),
    hash VARCHAR(200),
    data TIMESTAMP NOT NULL
);
