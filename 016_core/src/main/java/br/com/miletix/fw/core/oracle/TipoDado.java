/*
 * Maps four SQL data types to their lowercase names and to two SQL text fragments: a default
 * literal for each type and the type used to declare it.
 */
package br.com.miletix.fw.core.oracle;

public enum TipoDado {
	VARCHAR2("varchar2"),
	NUMBER("number"),
	DATE("date"),
	CLOB("clob");
	
	private String descricao;

	private TipoDado(String tipo) {
		setDescricao(tipo);
	}

	public String getDescricao() {
		return descricao;
	}

	private void setDescricao(String tipo) {
		this.descricao = tipo;
	}

	/**
	 * Compares against the lower-cased argument, so "NUMBER" and "Number" both give NUMBER.
	 * Unknown names fall back to VARCHAR2, and a null argument throws NullPointerException.
	 */
	public static TipoDado obterPorDescricao(String tipoDado) {
		for (TipoDado tipo : values()) {
			if (tipo.getDescricao().equals(tipoDado.toLowerCase())) {
				return tipo;
			}
		}
		return VARCHAR2;
	}
	
	/**
	 * Returns a literal of the matching SQL type, ready to place in SQL text, with text quoted and
	 * the date built by to_date with a DD/MM/YYYY mask.
	 */
	public String getValorPadrao() {
		String valorPadrao = ""; // fail safe
		switch (this.descricao) {
			case "varchar2": {
				valorPadrao = "'X'"; break;
			}
			case "number": {
				valorPadrao = "-1"; break;
			}
			case "date": {
				valorPadrao = "to_date('01/01/2050','DD/MM/YYYY')"; break;
			}
			case "clob": {
				valorPadrao = "EMPTY_CLOB()"; break;
			}
			default: {
				valorPadrao = ""; break;
			}
		}
		return valorPadrao;
	}
	
	public String getDeclaracaoPadrao() {
		String declaracaoPadrao = ""; // fail safe
		switch (this.descricao) {
			case "varchar2": {
				// Text is declared with a length of 4000, while the other types are declared
				// without a size.
				declaracaoPadrao = "varchar2(4000)"; break;
			}
			case "number": {
				declaracaoPadrao = "number"; break;
			}
			case "date": {
				declaracaoPadrao = "date"; break;
			}
			case "clob": {
				declaracaoPadrao = "clob"; break;
			}
			default: {
				declaracaoPadrao = ""; break;
			}
		}
		return declaracaoPadrao;
	}
}
