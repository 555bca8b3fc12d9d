/*
 * Maps codes to a yes/no pair.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoRetira implements HasCodigo {

	/**
	 * SIM carries 0 and NAO carries 1, so code 0 means yes here, not no.
	 */
	SIM(0),
	NAO(1);

	private final int codigo;

	TipoRetira(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	public static TipoRetira getByCode(int code) {
		for (TipoRetira tipoRetira : values()) {
			if (tipoRetira.getCodigo() == code) {
				return tipoRetira;
			}
		}
		return null;
	}
}
