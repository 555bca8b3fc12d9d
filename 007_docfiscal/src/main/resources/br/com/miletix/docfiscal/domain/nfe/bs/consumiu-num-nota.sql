-- whether the numbering left its number on the note
SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS RESULT
<#if movimento == "E">
  FROM PCNFENT
 WHERE NUMTRANSENT = :numTransacao
<#else>
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :numTransacao
</#if>
   AND NVL(NUMNOTA, 0) > 0
