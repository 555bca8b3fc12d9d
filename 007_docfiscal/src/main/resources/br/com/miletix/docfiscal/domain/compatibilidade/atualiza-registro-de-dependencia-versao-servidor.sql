UPDATE PCDEPENDENCIAVERSAO
   SET VERSAO = :versao,
       DESCRICAO = :descricao
 WHERE ROTINA = :rotina
   AND OPCAO = :opcao
