-- The observation of an adjustment note (purpose 3), written on its header.
<#if movimento == "E">
SELECT NULL AS OBSNFAJUSTE
  FROM PCNFENT
 WHERE NUMTRANSENT = :transacao
<#else>
SELECT CASE WHEN FINALIDADENFE = 3 THEN OBS END AS OBSNFAJUSTE
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :transacao
</#if>
