-- ERP stand-in, area "NF-e addressed to the branch" (query by NSU, recipient manifestation, download): the notes
-- the national distribution hands to a branch, the answers of each query, the manifestation log, the downloaded XML
-- and the branch's last NSU. Run from the end of esquema.sql; every statement creates only what is missing.

-- The branch's last NSU of the national distribution and when it was stored.
ALTER TABLE PCFILIAL ADD COLUMN IF NOT EXISTS ULTNSU NUMBER(15);
ALTER TABLE PCFILIAL ADD COLUMN IF NOT EXISTS DTULTNSU DATE;

-- Notes addressed to the branch (summaries of the distribution), the manifestation the ERP asks for (a remittance
-- id, the event wanted in SITCONFIRMACAODEST, 1 confirmation, 2 unknown, 3 not done, 4 awareness, with its
-- reason) and the last answers of the manifestation and of the download.
CREATE TABLE IF NOT EXISTS PCMANIFDESTINATARIO (
    CODIGO NUMBER(10) PRIMARY KEY,
    CODFILIAL VARCHAR2(2),
    NSU NUMBER(15),
    CHAVENFE VARCHAR2(44),
    SITUACAONFE NUMBER(2),
    TIPODOCUMENTO VARCHAR2(1),
    CNPJCPF VARCHAR2(14),
    IE VARCHAR2(20),
    NOME VARCHAR2(60),
    TIPONOTA NUMBER(1),
    FINALIDADENFE NUMBER(1),
    DTEMISSAO DATE,
    DTAUTORIZACAO DATE,
    VALORNOTA NUMBER(18,2),
    UF VARCHAR2(2),
    AMBIENTE VARCHAR2(1),
    DTRECEBIMENTO DATE,
    SITCONFIRMACAODEST NUMBER(1) DEFAULT 0,
    JUSTIFICATIVA VARCHAR2(255),
    IDREMESSA NUMBER(10),
    CODSTATUS VARCHAR2(10),
    DESCSTATUS VARCHAR2(255),
    NUMEROLOTE VARCHAR2(15),
    AUTOMATICO VARCHAR2(1),
    DTMANIFESTACAO DATE,
    CODSTATUSDOWNLOAD VARCHAR2(10),
    DESCSTATUSDOWNLOAD VARCHAR2(255),
    AUTOMATICODOWNLOAD VARCHAR2(1),
    DTDOWNLOAD DATE
);

-- Each document of each query of the distribution (batch id, NSU, key, 100 note, 101 cancelled, 135 event, 137 none).
CREATE TABLE IF NOT EXISTS PCRETCONSMANIFDEST (
    IDLOTE NUMBER(10),
    CODFILIAL VARCHAR2(2),
    DTREQUISICAO DATE,
    AMBIENTE VARCHAR2(1),
    NSU NUMBER(15),
    NUMNOTA NUMBER(9),
    CHAVENFE VARCHAR2(44),
    SITUACAONFE NUMBER(3)
);

-- Events on the notes addressed to the branch, and the manifestations sent automatically.
CREATE TABLE IF NOT EXISTS PCMANIFDESTINATARIOLOG (
    CODIGO NUMBER(10),
    DATA DATE,
    CODFILIAL VARCHAR2(2),
    OPCAOUTILIZADA NUMBER(1),
    SITCONFIRMACAODEST NUMBER(1),
    TIPOEVENTO VARCHAR2(6),
    DESCRICAOEVENTO VARCHAR2(100),
    PROTOCOLOEVENTO VARCHAR2(15),
    AUTOMATICO VARCHAR2(1)
);

-- The full XML of a note addressed to the branch (routine 1096, goods entry by XML), by its key and the key's parts.
CREATE TABLE IF NOT EXISTS PCXMLENTRADAMERCADORIA (
    CHAVENFE VARCHAR2(44) PRIMARY KEY,
    CODIGO NUMBER(10),
    CODFILIAL VARCHAR2(2),
    CUF VARCHAR2(2),
    ANOMES VARCHAR2(4),
    CNPJ VARCHAR2(14),
    MODELO VARCHAR2(2),
    SERIE VARCHAR2(3),
    NUMNOTA VARCHAR2(9),
    TPEMIS VARCHAR2(1),
    CODIGONUMERICO VARCHAR2(8),
    DV VARCHAR2(1),
    FEZDOWNLOADXML VARCHAR2(1),
    DADOSXML CLOB,
    CODSTATUSDOWNLOAD VARCHAR2(10),
    DESCSTATUSDOWNLOAD VARCHAR2(255),
    DTDOWNLOAD DATE
);
