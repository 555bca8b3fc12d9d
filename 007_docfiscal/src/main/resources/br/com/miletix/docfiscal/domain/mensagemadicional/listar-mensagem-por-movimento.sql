-- The additional messages the ERP configures for a kind of document (S/E complementary, SF/EF to the tax
-- authority, SC/EC to the taxpayer, MF for MDF-e): each with the SQL whose columns fill its texts.
SELECT M.CODMENSAGEM,
       M.DESCRICAO,
       M.SQL
  FROM PCMENSAGEMADICIONAL M
 WHERE M.MOVIMENTO = :movimento
   AND NVL(M.ATIVO, 'S') = 'S'
 ORDER BY M.CODMENSAGEM
