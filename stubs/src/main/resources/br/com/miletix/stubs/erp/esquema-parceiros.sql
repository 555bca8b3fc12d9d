-- Stand-in for the ERP's Oracle database, partners' authorisation area (018 validator, AutorizacaoBs): what docfiscal
-- keeps in the ERP of the client's partner data from the partners' back-office, and the signatures waiting per partner.

-- The client's data as last synchronised: whether its documents need a partner's signature.
CREATE TABLE IF NOT EXISTS PCVALIDADORCLIENTE (
    CODCLI NUMBER(10) PRIMARY KEY,
    DEVEVALIDAR VARCHAR2(1) NOT NULL,
    DATAATUALIZACAO DATE,
    HASH VARCHAR2(200)
);

-- Signatures handed to a partner and not yet used (UIDRegistro per partner).
CREATE TABLE IF NOT EXISTS PCVALIDADORPENDENCIA (
    IDPARCEIRO VARCHAR2(100) NOT NULL,
    UIDREGISTRO NUMBER(10) NOT NULL,
    PRIMARY KEY (IDPARCEIRO, UIDREGISTRO)
);
