-- The note (outgoing, pre-billed or entry) that has the key (or the transaction number, or both), with its
-- transaction under both names, its authorisation protocol, the branch's environment (AMBIENTENFE, H or P) and
-- whether it waits in pre-billing.
SELECT N.*,
       N.NUMTRANSVENDA AS NUMTRANSACAO,
       (SELECT NVL(MAX(CASE WHEN P.CODFILIAL = N.CODFILIAL THEN P.VALOR END),
                   MAX(CASE WHEN P.CODFILIAL = '99' THEN P.VALOR END))
          FROM PCPARAMFILIAL P
         WHERE P.NOME = 'AMBIENTENFE') AS AMBIENTENFE,
       CASE WHEN N.MOVIMENTO = 'S' AND EXISTS (SELECT 1 FROM PCNFSAIDPREFAT F WHERE F.NUMTRANSVENDA = N.NUMTRANSVENDA)
            THEN 'S' ELSE 'N' END AS PREFAT
  FROM (SELECT NUMTRANSVENDA, 'S' AS MOVIMENTO, CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE, PROTOCOLONFE
          FROM PCNFSAID
         WHERE 1 = 1
<#if chave??>
           AND CHAVENFE = :chave
</#if>
<#if numTransacao??>
           AND NUMTRANSVENDA = :numTransacao
</#if>
        UNION ALL
        SELECT NUMTRANSVENDA, 'S', CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE, PROTOCOLONFE
          FROM PCNFSAIDPREFAT
         WHERE 1 = 1
<#if chave??>
           AND CHAVENFE = :chave
</#if>
<#if numTransacao??>
           AND NUMTRANSVENDA = :numTransacao
</#if>
        UNION ALL
        SELECT NUMTRANSENT, 'E', CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE, PROTOCOLONFE
          FROM PCNFENT
         WHERE 1 = 1
<#if chave??>
           AND CHAVENFE = :chave
</#if>
<#if numTransacao??>
           AND NUMTRANSENT = :numTransacao
</#if>
       ) N
 WHERE ROWNUM = 1
