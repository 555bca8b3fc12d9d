-- An NF-e number left unused when the note is resent in another emission mode (it gets a new number and key): set
-- aside to be voided.
INSERT INTO PCINUTILIZARNFE (CODFILIAL, SERIE, NUMNOTA, ANO, TIPOMOV, NUMTRANSACAO, CHAVENFE, RECIBONFE, NUMLOTENFE, DTLANC)
SELECT D.CODFILIAL, :serie, :numnota, EXTRACT(YEAR FROM SYSDATE), :tipomov, :numtransacao, :chavenfe, :recibonfe,
       :numlotenfe, :dtlanc
  FROM <#if tipomov == "E">PCNFENT D WHERE D.NUMTRANSENT<#else>PCNFSAID D WHERE D.NUMTRANSVENDA</#if> = :numtransacao
