-- The note (outgoing or entry) that has the key.
SELECT *
  FROM (SELECT NUMTRANSVENDA, 'S' AS MOVIMENTO, CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE
          FROM PCNFSAID
         WHERE CHAVENFE = :chave
<#if numTransacao??>
           AND NUMTRANSVENDA = :numTransacao
</#if>
        UNION ALL
        SELECT NUMTRANSVENDA, 'S', CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE
          FROM PCNFSAIDPREFAT
         WHERE CHAVENFE = :chave
<#if numTransacao??>
           AND NUMTRANSVENDA = :numTransacao
</#if>
        UNION ALL
        SELECT NUMTRANSENT, 'E', CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE
          FROM PCNFENT
         WHERE CHAVENFE = :chave
<#if numTransacao??>
           AND NUMTRANSENT = :numTransacao
</#if>
       )
 WHERE ROWNUM = 1
