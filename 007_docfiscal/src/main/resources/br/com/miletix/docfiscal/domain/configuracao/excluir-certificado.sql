DELETE FROM certificado
 WHERE codfilial = :codfilial
