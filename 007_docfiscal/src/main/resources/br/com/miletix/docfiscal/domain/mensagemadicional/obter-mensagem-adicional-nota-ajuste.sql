-- The observation of an adjustment note (purpose 3), written on its header; no row for other notes.
<#if movimento == "E">
SELECT OBSNFE AS OBSNFAJUSTE
  FROM PCNFENT
 WHERE NUMTRANSENT = :transacao
   AND 1 = 0
<#else>
SELECT OBS AS OBSNFAJUSTE
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :transacao
   AND FINALIDADENFE = 3
   AND OBS IS NOT NULL
</#if>
