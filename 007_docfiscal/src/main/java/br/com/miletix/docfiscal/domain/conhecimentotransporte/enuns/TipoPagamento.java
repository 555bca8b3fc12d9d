/*
 * Maps the int payment codes 0 to 2 to constants. getByCode scans the constants and returns null
 * for any other code.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoPagamento implements HasCodigo {

	AVISTA(0),
	APRAZO(1),
	OUTRO(2);

	private final int codigo;

	TipoPagamento(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * With only three constants the loop is trivial: 1 gives APRAZO, and 3 or -1 give null.
	 */
	public static TipoPagamento getByCode(int code) {
		for (TipoPagamento tipoPagamento : values()) {
			if (tipoPagamento.getCodigo() == code) {
				return tipoPagamento;
			}
		}
		return null;
	}

}
