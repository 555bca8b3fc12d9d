-- manifestar S: authorised notes still without a manifestation (awareness is sent);
-- manifestar N: notes with awareness or confirmation whose XML was not yet downloaded.
SELECT M.CHAVENFE, M.AMBIENTE
  FROM PCMANIFDESTINATARIO M
 WHERE M.CODFILIAL = :codfilial
   AND M.SITUACAONFE = 1
<#if manifestar == "S">
   AND NVL(M.SITCONFIRMACAODEST, 0) = 0
   AND M.CODSTATUS IS NULL
<#else>
   AND M.SITCONFIRMACAODEST IN (1, 4)
   AND NOT EXISTS (SELECT 1 FROM PCXMLENTRADAMERCADORIA X WHERE X.CHAVENFE = M.CHAVENFE AND X.FEZDOWNLOADXML = 'S')
</#if>
 ORDER BY M.CODIGO
