-- when the note was registered in EPEC (its emission time in the note sent afterwards)
SELECT DTHORAREGISTROEPEC AS DATAHORAREGISTROEPEC
<#if movimento == 'E'>
  FROM PCNFENT
 WHERE NUMTRANSENT = :numTransacao
<#else>
  FROM PCNFSAID
 WHERE NUMTRANSVENDA = :numTransacao
</#if>
