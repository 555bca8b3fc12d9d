/*
 * Six schema kinds, with a lookup from integer codes.
 */
package br.com.miletix.autenticador.domain.model.schema;

public enum TipoSchema {

	APLICATIVO,
	LICENCA,
	NOTIFICACAO,
	RECALL,
	AUTENTICADOR_ANTIGO,
	FWPC;

	/**
	 * Codes follow declaration order, so get(2) gives NOTIFICACAO; any value outside 0 to 5
	 * returns null instead of throwing.
	 */
	public static final TipoSchema get(int valor) {
		switch (valor) {
		case 0:
			return APLICATIVO;
		case 1:
			return LICENCA;
		case 2:
			return NOTIFICACAO;
		case 3:
			return RECALL;
		case 4:
			return AUTENTICADOR_ANTIGO;
		case 5:
			return FWPC;
		default:
			return null;
		}
	}

}
