-- The description the item went out with, kept on the item.
UPDATE <#if prefaturamento == "S">PCMOVPREFAT<#else>PCMOV</#if>
   SET DESCRICAONFE = :descricaonfe
 WHERE NUMTRANSVENDA = :numtransacao
   AND CODPROD = :codprod
   AND NUMSEQ = :numseq
