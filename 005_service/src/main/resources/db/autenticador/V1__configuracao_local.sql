-- The autenticador's local configuration store (Derby, the "config" data source).
CREATE TABLE banco (
    dbtype VARCHAR(20) NOT NULL PRIMARY KEY,
    host VARCHAR(255),
    porta VARCHAR(10),
    servico VARCHAR(255),
    username VARCHAR(255),
    password VARCHAR(255),
    identificacao_conexao VARCHAR(4000),
    tipo_servico VARCHAR(20),
    utilizaoci CHAR(1) DEFAULT 'N'
);

CREATE TABLE configuracao (
    configuracao_key VARCHAR(255) NOT NULL PRIMARY KEY,
    configuracao_value VARCHAR(4000)
);

CREATE TABLE proxy (
    id INT NOT NULL PRIMARY KEY,
    proxy_servidor VARCHAR(255),
    proxy_porta VARCHAR(10),
    proxy_usuario VARCHAR(255),
    proxy_senha VARCHAR(255)
);

CREATE TABLE urlservice (
    url VARCHAR(1000) NOT NULL PRIMARY KEY,
    prioridade INT
);

CREATE TABLE aplicativo_dll (
    codcli INT,
    idoracle VARCHAR(255),
    dll VARCHAR(4000),
    descricao VARCHAR(255),
    hash VARCHAR(255),
    checksum VARCHAR(255),
    data TIMESTAMP,
    binario BLOB,
    hashbin VARCHAR(255),
    status BOOLEAN
);
