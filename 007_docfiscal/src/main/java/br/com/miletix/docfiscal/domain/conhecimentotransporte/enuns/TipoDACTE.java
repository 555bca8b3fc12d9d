/*
 * Maps the int codes 1 and 2 to the two layout constants. getByCode scans them in order and
 * returns null for any other value, such as 0 or 3.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoDACTE implements HasCodigo {

	RETRATO(1),
	PAISAGEM(2);

	private final int codigo;

	TipoDACTE(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	public static TipoDACTE getByCode(int code) {
		for (TipoDACTE tipoDACTE : values()) {
			if (tipoDACTE.getCodigo() == code) {
				return tipoDACTE;
			}
		}
		return null;
	}

}
