-- records the predominant product on the MDF-e (the ERP's function returns the product recorded)
SELECT GRAVAR_PRODPRED_MDFE(:numeroTransacao, :codprod) AS CODPROD FROM DUAL
