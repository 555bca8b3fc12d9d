-- the log keeps 90 days
DELETE FROM validador_log_assinatura
 WHERE data < {fn TIMESTAMPADD(SQL_TSI_DAY, -90, CURRENT_TIMESTAMP)}
