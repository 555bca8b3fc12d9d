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
  FROM (<#list [["PCNFSAID", "NUMTRANSVENDA", "S"], ["PCNFSAIDPREFAT", "NUMTRANSVENDA", "S"], ["PCNFENT", "NUMTRANSENT", "E"]] as nota>
        SELECT ${nota[1]} AS NUMTRANSVENDA, '${nota[2]}' AS MOVIMENTO, CODFILIAL, NUMNOTA, SERIE, SITUACAONFE, CHAVENFE,
               PROTOCOLONFE
          FROM ${nota[0]}
         WHERE 1 = 1
<#if chave??>
           AND CHAVENFE = :chave
</#if>
<#if numTransacao??>
           AND ${nota[1]} = :numTransacao
</#if>
<#sep>        UNION ALL
</#list>
       ) N
 WHERE ROWNUM = 1
