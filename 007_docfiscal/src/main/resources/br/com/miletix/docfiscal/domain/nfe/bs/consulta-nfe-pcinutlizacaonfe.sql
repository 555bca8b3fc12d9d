-- The voided range of the branch and series that holds the number (the latest voiding of it).
SELECT *
  FROM (SELECT JUSTIFICATIVA,
               NUMNOTAINICIAL,
               NUMNOTAFINAL,
               ANO,
               DTHORAPROCESSAMENTO
          FROM PCINUTILIZACAONFE
         WHERE CODFILIAL = :codFilial
           AND SERIE = :serie
           AND :numNota BETWEEN NUMNOTAINICIAL AND NUMNOTAFINAL
         ORDER BY DTHORAPROCESSAMENTO DESC)
 WHERE ROWNUM = 1
