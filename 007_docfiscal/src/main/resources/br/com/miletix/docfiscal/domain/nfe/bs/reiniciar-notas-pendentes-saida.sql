-- outgoing notes left in process (local processing, batch received) go back to pending; the pre-billed ones, or the
-- entry notes the branch issued (no cancel date read), with the table assigned
UPDATE ${tabela!"PCNFSAID"}
   SET SITUACAONFE = 0
 WHERE SITUACAONFE IN (:situacoes)
<#if (tabela!"") != "PCNFENT">
   AND DTCANCEL IS NULL
</#if>
<#if codfilial??>
   AND CODFILIAL = :codfilial
</#if>
