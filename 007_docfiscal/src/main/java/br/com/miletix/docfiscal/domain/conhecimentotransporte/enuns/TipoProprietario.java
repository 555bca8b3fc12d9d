/*
 * Maps the owner-kind codes 0 to 2 to constants.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoProprietario implements HasCodigo {

	AGREGADO(0),
	INDEPENDENTE(1),
	OUTROS(2);

	private final int codigo;

	TipoProprietario(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The lookup uses a linear scan, so 2 gives OUTROS, and any code outside 0 to 2 gives null.
	 */
	public static TipoProprietario getByCode(int code) {
		for (TipoProprietario tipoProprietario : values()) {
			if (tipoProprietario.getCodigo() == code) {
				return tipoProprietario;
			}
		}
		return null;
	}

}
