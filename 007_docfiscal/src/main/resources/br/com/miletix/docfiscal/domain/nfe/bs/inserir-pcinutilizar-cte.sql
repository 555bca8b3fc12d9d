-- A CT-e number left unused when the CT-e is resent in another emission mode (it gets a new number and key).
INSERT INTO PCINUTILIZARCTE (CODFILIAL, SERIE, NUMNOTA, ANO, TIPOMOV, NUMTRANSACAO, CHAVECTE, RECIBOCTE, NUMLOTECTE, DTLANC)
SELECT D.CODFILIAL, :serie, :numcte, TO_NUMBER(TO_CHAR(SYSDATE, 'YYYY')), :tipomov, :numtransacao, :chavecte, :recibocte,
       :numlotecte, :dtlanc
  FROM <#if tipomov == "E">PCNFENT D WHERE D.NUMTRANSENT<#else>PCNFSAID D WHERE D.NUMTRANSVENDA</#if> = :numtransacao
