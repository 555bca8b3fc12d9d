-- the e-mail port is a number of the general branch (99)
UPDATE PCMETAPARAMFILIAL
   SET TIPODADO = 'N'
 WHERE NOME = 'PORTAEMAILNFE'
   AND NVL(TIPODADO, ' ') <> 'N'
