-- docfiscal's local store (Derby): settings, web-service addresses per state/environment/service,
-- contingency by state and the branches' certificates. Addresses are not seeded: a user enters them.

-- No unique key: ConfiguracaoBs updates a setting and inserts it when no row changed, and the page saves the NF-e,
-- CT-e and MDF-e addresses at once with keys in common.
CREATE TABLE configuracao (
    configuracao_key VARCHAR(255) NOT NULL,
    configuracao_value VARCHAR(4000)
);

CREATE TABLE ambiente (
    codigo INT NOT NULL PRIMARY KEY,
    descricao VARCHAR(60) NOT NULL
);

CREATE TABLE servico (
    codigo INT NOT NULL PRIMARY KEY,
    descricao VARCHAR(60) NOT NULL
);

CREATE TABLE tipo_contingencia (
    codigo VARCHAR(10) NOT NULL PRIMARY KEY,
    descricao VARCHAR(100) NOT NULL
);

-- The 27 states plus the national environment and the contingency authorisers, which have addresses of their own.
-- tipocontingencia: the SVC used for NF-e; tipocontingenciacte: the one used for CT-e.
CREATE TABLE estado (
    sigla VARCHAR(10) NOT NULL PRIMARY KEY,
    descricao VARCHAR(100) NOT NULL,
    codigo_ibge INT,
    tipocontingencia VARCHAR(10) REFERENCES tipo_contingencia (codigo),
    tipocontingenciacte VARCHAR(10) REFERENCES tipo_contingencia (codigo)
);

CREATE TABLE webservice (
    estado VARCHAR(10) NOT NULL REFERENCES estado (sigla),
    ambiente INT NOT NULL REFERENCES ambiente (codigo),
    servico INT NOT NULL REFERENCES servico (codigo),
    tipocontingencia VARCHAR(10),
    autorizacao VARCHAR(500),
    ret_autorizacao VARCHAR(500),
    download VARCHAR(500),
    cons_destinatario VARCHAR(500),
    recepcao VARCHAR(500),
    ret_recepcao VARCHAR(500),
    inutilizacao VARCHAR(500),
    cons_protocolo VARCHAR(500),
    cons_cadastro VARCHAR(500),
    status_servico VARCHAR(500),
    recepcao_evento VARCHAR(500),
    cancelamento VARCHAR(500),
    qrcode VARCHAR(500),
    PRIMARY KEY (estado, ambiente, servico)
);

CREATE TABLE certificado (
    codfilial VARCHAR(10) NOT NULL PRIMARY KEY,
    certificado VARCHAR(4000),
    senha VARCHAR(500),
    browser VARCHAR(10),
    serial VARCHAR(200),
    cnpj VARCHAR(20),
    validade DATE
);

INSERT INTO ambiente (codigo, descricao) VALUES
    (1, 'Produção'),
    (2, 'Homologação');

INSERT INTO servico (codigo, descricao) VALUES
    (1, 'NF-e'),
    (3, 'MDF-e'),
    (4, 'CT-e');

INSERT INTO tipo_contingencia (codigo, descricao) VALUES
    ('SVCAN', 'SEFAZ Virtual de Contingência Ambiente Nacional'),
    ('SVCRS', 'SEFAZ Virtual de Contingência Rio Grande do Sul'),
    ('SVCSP', 'SEFAZ Virtual de Contingência São Paulo');

INSERT INTO estado (sigla, descricao, codigo_ibge, tipocontingencia, tipocontingenciacte) VALUES
    ('AC', 'Acre', 12, 'SVCAN', 'SVCSP'),
    ('AL', 'Alagoas', 27, 'SVCAN', 'SVCSP'),
    ('AP', 'Amapá', 16, 'SVCAN', 'SVCRS'),
    ('AM', 'Amazonas', 13, 'SVCRS', 'SVCSP'),
    ('BA', 'Bahia', 29, 'SVCRS', 'SVCSP'),
    ('CE', 'Ceará', 23, 'SVCAN', 'SVCSP'),
    ('DF', 'Distrito Federal', 53, 'SVCAN', 'SVCSP'),
    ('ES', 'Espírito Santo', 32, 'SVCAN', 'SVCSP'),
    ('GO', 'Goiás', 52, 'SVCRS', 'SVCSP'),
    ('MA', 'Maranhão', 21, 'SVCRS', 'SVCSP'),
    ('MT', 'Mato Grosso', 51, 'SVCRS', 'SVCRS'),
    ('MS', 'Mato Grosso do Sul', 50, 'SVCRS', 'SVCRS'),
    ('MG', 'Minas Gerais', 31, 'SVCAN', 'SVCSP'),
    ('PA', 'Pará', 15, 'SVCRS', 'SVCSP'),
    ('PB', 'Paraíba', 25, 'SVCAN', 'SVCSP'),
    ('PR', 'Paraná', 41, 'SVCRS', 'SVCSP'),
    ('PE', 'Pernambuco', 26, 'SVCRS', 'SVCRS'),
    ('PI', 'Piauí', 22, 'SVCAN', 'SVCSP'),
    ('RJ', 'Rio de Janeiro', 33, 'SVCAN', 'SVCSP'),
    ('RN', 'Rio Grande do Norte', 24, 'SVCAN', 'SVCSP'),
    ('RS', 'Rio Grande do Sul', 43, 'SVCAN', 'SVCSP'),
    ('RO', 'Rondônia', 11, 'SVCAN', 'SVCSP'),
    ('RR', 'Roraima', 14, 'SVCAN', 'SVCRS'),
    ('SC', 'Santa Catarina', 42, 'SVCAN', 'SVCSP'),
    ('SP', 'São Paulo', 35, 'SVCAN', 'SVCRS'),
    ('SE', 'Sergipe', 28, 'SVCAN', 'SVCSP'),
    ('TO', 'Tocantins', 17, 'SVCAN', 'SVCSP'),
    ('AN', 'Ambiente Nacional', 91, NULL, NULL),
    ('SVCAN', 'SEFAZ Virtual de Contingência Ambiente Nacional', NULL, NULL, NULL),
    ('SVCRS', 'SEFAZ Virtual de Contingência Rio Grande do Sul', NULL, NULL, NULL),
    ('SVCSP', 'SEFAZ Virtual de Contingência São Paulo', NULL, NULL, NULL);

-- Settings the start reads before any screen saves them: documents per NF-e/CT-e batch (the layouts' maximum).
INSERT INTO configuracao (configuracao_key, configuracao_value) VALUES
    ('servidor.configuracao.formacao.lote.qtde.documentos', '50');
