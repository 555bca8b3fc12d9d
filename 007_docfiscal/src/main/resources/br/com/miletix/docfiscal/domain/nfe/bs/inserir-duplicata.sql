-- An instalment as it went in the authorised note's XML.
INSERT INTO PCPARCELANFE (NUMTRANSACAO, MOVIMENTO, PREST, NDUP, DTVENC, VALOR)
VALUES (:numtransacao, :movimento, :prest, :ndup, :dvenc, :vdup)
