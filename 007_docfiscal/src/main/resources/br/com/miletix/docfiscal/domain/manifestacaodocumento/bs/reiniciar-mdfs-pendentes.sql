-- MDF-e left in processing (1001) when the server stopped go back to pending
UPDATE PCMDFE
   SET SITUACAOMDFE = 0
 WHERE SITUACAOMDFE = 1001
