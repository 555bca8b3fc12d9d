-- The SEFAZ status of a TV14 sale, on its sales-force order.
UPDATE PCPEDCFVMANIF
   SET SITUACAONFE = :situacaonfe
 WHERE NUMTRANSVENDA = :numtransacao
