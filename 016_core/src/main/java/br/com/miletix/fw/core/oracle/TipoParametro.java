/*
 * Names the two parameter directions, in and out, each with a lowercase description.
 * obterPorDescricao matches case-insensitively and falls back to IN for unknown text.
 */
package br.com.miletix.fw.core.oracle;

public enum TipoParametro {
	IN("in"),
	OUT("out");
	
	private String descricao;
	
	private TipoParametro(String tipo) {
		setTipo(tipo);
	}

	public String getDescricao() {
		return descricao;
	}

	public void setTipo(String tipo) {
		this.descricao = tipo;
	}
	
	public static TipoParametro obterPorDescricao(String tipoParam) {
		for (TipoParametro tipo : values()) {
			if (tipo.getDescricao().equals(tipoParam.toLowerCase())) {
				return tipo;
			}
		}
		return IN;
	}
}
