-- a non-numeric e-mail port is cleared, so that the default port is written in its place
UPDATE PCPARAMFILIAL
   SET VALOR = NULL
 WHERE NOME = 'PORTAEMAILNFE'
   AND TRIM(TRANSLATE(VALOR, '0123456789', '          ')) IS NOT NULL
