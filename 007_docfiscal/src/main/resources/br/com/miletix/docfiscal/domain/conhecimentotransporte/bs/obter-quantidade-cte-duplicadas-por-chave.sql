SELECT COUNT(*) AS QUANTIDADE
  FROM <#if movimento == "E">PCNFENT<#else>PCNFSAID</#if> D
  LEFT JOIN PCFILIAL F ON F.CODIGO = D.CODFILIAL
 WHERE D.CHAVECTE = :chave
   AND NVL(F.AMBIENTECTE, 2) = DECODE(:tipoAmbiente, 'P', 1, 'H', 2, :tipoAmbiente)
