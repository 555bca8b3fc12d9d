-- outgoing notes left in process (local processing, batch received) go back to pending
UPDATE PCNFSAID
   SET SITUACAONFE = 0
 WHERE SITUACAONFE IN (:situacoes)
   AND DTCANCEL IS NULL
<#if codfilial??>
   AND CODFILIAL = :codfilial
</#if>
