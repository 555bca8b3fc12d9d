UPDATE PCCOMPROVENTREGACTE
<#if codstatus??>
   SET CODSTATUS = :codstatus,
       DESCSTATUS = :descstatus
<#else>
   SET HASHENTREGA = :hashentrega,
       DTHASHENTREGA = :dthashentrega
</#if>
 WHERE IDENTIFICADOR = :identificador
   AND NUMTRANSACAO = :numtransacao
