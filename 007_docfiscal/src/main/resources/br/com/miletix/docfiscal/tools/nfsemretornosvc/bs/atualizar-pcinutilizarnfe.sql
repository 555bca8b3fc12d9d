UPDATE PCINUTILIZARNFE
   SET MENSAGEM = :mensagem,
       RECIBONFE = :recibonfe,
       NUMTRANSACAONOVA = :numtransacaonova
<#if dtinutilizacao??>
     , DTINUTILIZACAO = :dtinutilizacao
</#if>
 WHERE NUMTRANSACAO = :numtransacao
   AND NUMNOTA = :numnota
   AND TIPOMOV = :tipomov
