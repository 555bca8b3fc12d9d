UPDATE PCINUTILIZARCTE
   SET MENSAGEM = :mensagem,
       RECIBOCTE = :recibocte,
       NUMTRANSACAONOVA = :numtransacaonova
<#if dtinutilizacao??>
     , DTINUTILIZACAO = :dtinutilizacao
</#if>
 WHERE NUMTRANSACAO = :numtransacao
   AND TIPOMOV = :tipomov
