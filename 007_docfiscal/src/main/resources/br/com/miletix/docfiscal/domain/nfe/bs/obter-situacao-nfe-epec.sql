-- the note's situation (0 while pending) before it is registered in EPEC
SELECT NVL(SITUACAONFE, 0) AS SITUACAONFE
<#if movimento == 'E'>
  FROM PCNFENT
 WHERE NUMTRANSENT = :numTransacao
<#else>
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :numTransacao
</#if>
