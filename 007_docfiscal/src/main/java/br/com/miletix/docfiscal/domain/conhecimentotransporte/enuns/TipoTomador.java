/*
 * Maps the codes 0 to 4 to the party that takes the service.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoTomador implements HasCodigo {

	REMETENTE(0),
	EXPEDIDOR(1),
	RECEBEDOR(2),
	DESTINATARIO(3),
	OUTRO(4);

	private final int codigo;

	TipoTomador(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The scan runs in declaration order: 3 resolves to DESTINATARIO, and 5 or negative values
	 * give null.
	 */
	public static TipoTomador getByCode(int code) {
		for (TipoTomador tipoTomador : values()) {
			if (tipoTomador.getCodigo() == code) {
				return tipoTomador;
			}
		}
		return null;
	}
}
