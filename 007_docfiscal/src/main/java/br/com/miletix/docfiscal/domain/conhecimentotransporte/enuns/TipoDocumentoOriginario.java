/*
 * Maps the int codes 1 to 3 to document kinds.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoDocumentoOriginario implements HasCodigo {

	NF(1),
	NFE(2),
	OUTROS(3);

	private final int codigo;

	TipoDocumentoOriginario(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The lookup is a linear scan over values(). A code outside 1 to 3, for example 0, falls
	 * through to null and is not an error.
	 */
	public static TipoDocumentoOriginario getByCode(int code) {
		for (TipoDocumentoOriginario tipoDocumentoOriginario : values()) {
			if (tipoDocumentoOriginario.getCodigo() == code) {
				return tipoDocumentoOriginario;
			}
		}
		return null;
	}
}
