/*
 * Maps the emission codes 1, 4, 5, 7 and 8 to their constants, with lookups by int or by numeric
 * text. A code in the gaps, such as 2 or 6, yields null.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoEmissaoCte implements HasCodigo {

	NORMAL(1),
	EPEC(4),
	FSDA(5),
	SVCRS(7),
	SVCSP(8);

	private final int codigo;

	TipoEmissaoCte(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	public static TipoEmissaoCte porCodigo(int code) {
		for (TipoEmissaoCte tipoEmissaoCte : values()) {
			if (tipoEmissaoCte.getCodigo() == code) {
				return tipoEmissaoCte;
			}
		}
		return null;
	}

	public static TipoEmissaoCte porCodigo(String code) {
		// Integer.valueOf throws NumberFormatException for null or non-numeric text instead of
		// returning null. For example, "8" resolves to SVCSP.
		int codigo = Integer.valueOf(code);
		return porCodigo(codigo);
	}
}
