SELECT COUNT(*) AS QUANTIDADE
  FROM PCMDFE M
 WHERE M.CHAVEMDFE = :chave
<#if tipoAmbiente??>   AND M.AMBIENTE = :tipoAmbiente
</#if>
