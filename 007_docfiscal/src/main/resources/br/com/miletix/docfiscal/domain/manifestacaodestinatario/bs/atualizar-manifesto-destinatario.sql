-- A registered event (135) becomes the note's manifestation.
UPDATE PCMANIFDESTINATARIO
   SET CODSTATUS = :codStatus,
       DESCSTATUS = :descStatus,
       NUMEROLOTE = :numeroLote,
       AUTOMATICO = :automatico,
       DTMANIFESTACAO = SYSDATE,
       SITCONFIRMACAODEST = CASE WHEN :codStatus = '135' THEN :sitConfirmacaoDest ELSE SITCONFIRMACAODEST END
 WHERE CODIGO = :codigo
