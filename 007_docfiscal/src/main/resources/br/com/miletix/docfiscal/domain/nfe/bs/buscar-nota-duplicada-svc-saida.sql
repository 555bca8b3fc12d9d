-- The copy NFE_DUPLICARNOTASVC made of an outgoing note authorised in SVC: another transaction with the key.
SELECT COUNT(*) AS QTD
  FROM PCNFSAID
 WHERE CHAVENFE = :chave
   AND CODFILIAL = :codfilial
   AND NUMTRANSVENDA <> :numtransacao
