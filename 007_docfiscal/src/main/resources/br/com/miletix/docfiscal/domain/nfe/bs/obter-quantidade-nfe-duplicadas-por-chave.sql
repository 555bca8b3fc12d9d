-- Notes that already hold the key (a duplicate sending answered 204/539).
SELECT COUNT(*) AS QUANTIDADE
<#if movimento == "E">
  FROM PCNFENT
<#else>
  FROM PCNFSAID
</#if>
 WHERE CHAVENFE = :chave
   AND :tipoAmbiente IS NOT NULL
