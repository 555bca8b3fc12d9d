-- what the registry lookup of a client needs: its document, its state, the branch and the branch's environment
SELECT C.CODCLI,
       C.CGCENT AS CNPJ_CPF,
       C.IEENT AS IE,
       C.ESTENT AS ESTADO,
       C.VALIDARCLISEFAZ,
       F.CODIGO AS CODIGO_FILIAL,
       (SELECT NVL(MAX(CASE WHEN P.CODFILIAL = F.CODIGO THEN P.VALOR END),
                   MAX(CASE WHEN P.CODFILIAL = '99' THEN P.VALOR END))
          FROM PCPARAMFILIAL P
         WHERE P.NOME = 'AMBIENTENFE') AS AMBIENTE
  FROM PCCLIENT C, PCFILIAL F
 WHERE C.CODCLI = :CODCLI
   AND F.CODIGO = :CODFILIAL
