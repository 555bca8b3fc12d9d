-- The outgoing note goes back to pending, without number, key, receipt or batch, to be numbered and sent again.
UPDATE <#if prefaturamento == "S">PCNFSAIDPREFAT<#else>PCNFSAID</#if>
   SET SITUACAONFE = 0, NUMNOTA = NULL, CHAVENFE = NULL, RECIBONFE = NULL, NUMLOTENFE = NULL, CODIGONUMERICOCHAVE = NULL,
       ENVIADASEMRESPOSTA = 'N'
 WHERE NUMTRANSVENDA = :numtransacao
