-- whether the ERP has the stock-failure message table
SELECT COUNT(*) QTDE_REG
  FROM USER_TABLES
 WHERE TABLE_NAME = 'PCMENSAGEMLOGFALHA'
