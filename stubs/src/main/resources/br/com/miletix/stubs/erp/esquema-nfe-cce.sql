-- ERP stand-in: what the NF-e correction letter (CC-e) task and the third-party returns read and write beyond the
-- NF-e area's tables. Run from the end of esquema.sql, after the NF-e area's script.

-- The documents' XML (the NF-e area defines the table): the letter's procEventoNFe (movement C, the letter's number
-- as transaction) and the cancel's distribution XML a third-party application hands back.
ALTER TABLE PCDOCELETRONICO ADD COLUMN IF NOT EXISTS XMLCCE CLOB;

-- Correction letters, one row each, written by the ERP's letter screen: the note (transaction and movement,
-- S outgoing / E entry), the event's sequence for that note, the type (1 electronic, sent to the tax authority)
-- and the text. SITUACAOCCE: 0 to send, 1001 being sent, 1000 refused by the local check, 135 registered,
-- any other the tax authority's code; CHAVECCE and PROTOCOLOCCE are the event's id digits and protocol.
CREATE TABLE IF NOT EXISTS PCCARTACORRECAOC (
    NUMCARTACORRECAO NUMBER(10) PRIMARY KEY,
    NUMTRANSACAO NUMBER(10) NOT NULL,
    MOVIMENTO VARCHAR2(1) NOT NULL,
    NUMSEQ NUMBER(2) NOT NULL,
    TIPOCCE NUMBER(1) DEFAULT 1,
    CORRECAO VARCHAR2(1000),
    DATA DATE DEFAULT SYSDATE,
    SITUACAOCCE NUMBER(4) DEFAULT 0,
    CHAVECCE VARCHAR2(60),
    PROTOCOLOCCE VARCHAR2(20)
);

-- The local check's errors of a letter (codes of the ERP's message table).
CREATE TABLE IF NOT EXISTS PCCARTACORRECAOERRO (
    NUMCARTACORRECAO NUMBER(10) NOT NULL,
    CODMENSAGEM NUMBER(6) NOT NULL,
    DATA DATE DEFAULT SYSDATE
);

-- Processing log of a letter: one row per letter and movement, each step appended.
CREATE TABLE IF NOT EXISTS PCLOGPROCESSAMENTOCCE (
    NUMCARTACORRECAO NUMBER(10) NOT NULL,
    MOVIMENTO VARCHAR2(1) NOT NULL,
    DATA DATE,
    LOG CLOB
);

-- Numbers of the letters' event batches (idLote).
CREATE SEQUENCE IF NOT EXISTS DFSEQ_LOTECCENFE START WITH 1;
