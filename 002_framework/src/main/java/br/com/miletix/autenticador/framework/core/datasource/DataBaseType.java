/*
 * Names the databases the router can select, and DaoImpl uses the constant's name as a bean name.
 * getTransactionName appends a suffix, so testII gives "testIITransactionTemplate".
 */
package br.com.miletix.autenticador.framework.core.datasource;

public enum DataBaseType {
	prod,
	test,
	testII,
	config,
	oracle,
	postgres;
	
	private static final String transactionSufix = "TransactionTemplate";

	
	/**
	 * Matching ignores case, so "Oracle" gives oracle. Any unmatched text falls back to prod, and
	 * null throws NullPointerException.
	 */
	public static DataBaseType getDataBaseType(String tipo) {

		DataBaseType retorno = prod;

		if (tipo.toUpperCase().equals("PROD")) {
			retorno = prod;
		}
		else if (tipo.toUpperCase().equals("TEST")) {
			retorno = test;
		}
		else if (tipo.toUpperCase().equals("TESTII")) {
			retorno = testII;
		}
		else if (tipo.toUpperCase().equals("ORACLE")) {
			retorno = oracle;
		}
		else if (tipo.toUpperCase().equals("POSTGRES")) {
			retorno = postgres;
		}
		else if (tipo.toUpperCase().equals("CONFIG")) {
			retorno = config;
		}

		return retorno;
	}

	
	
	public String getTransactionName(){
		return this.name().concat(transactionSufix);
	}

}
