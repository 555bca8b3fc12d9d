/*
 * Maps the int service codes 0 to 3 to constants. getByCode scans them and returns null for any
 * other value.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoServicoCte implements HasCodigo {

	NORMAL(0),
	SUBCONTRATACAO(1),
	REDESPACHO(2),
	REDESPACHO_INTERMEDIARIO(3);

	private final int codigo;

	TipoServicoCte(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	public static TipoServicoCte getByCode(int code) {
		for (TipoServicoCte tipoServico : values()) {
			if (tipoServico.getCodigo() == code) {
				// The first match returns at once. Codes are unique, so 2 always gives REDESPACHO.
				return tipoServico;
			}
		}
		return null;
	}
}
