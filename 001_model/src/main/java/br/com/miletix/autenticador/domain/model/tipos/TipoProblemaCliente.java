/*
 * Client problem kinds, each holding a fixed integer code from 1 to 6 that get maps back to its
 * constant.
 */
package br.com.miletix.autenticador.domain.model.tipos;

public enum TipoProblemaCliente {

	aplicativo(1),
	aplicacao(2),
	pesquisador(3),
	recall(4),
	fwpc(5),
	erro_licenca(6);

	private int valor;

	private TipoProblemaCliente(int valor) {
		this.valor = valor;
	}

	public int getValor() {
		return valor;
	}

	/**
	 * Codes start at 1, one above each ordinal, so get(4) returns recall; zero or any value
	 * outside 1 to 6 returns null.
	 */
	public static final TipoProblemaCliente get(int valor) {
		switch (valor) {
		case 1:
			return aplicativo;
		case 2:
			return aplicacao;
		case 3:
			return pesquisador;
		case 4:
			return recall;
		case 5:
			return fwpc;
		case 6:
			return erro_licenca;

		default:
			return null;
		}
	}

}
