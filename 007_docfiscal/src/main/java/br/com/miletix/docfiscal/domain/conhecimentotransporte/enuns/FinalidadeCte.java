/*
 * Maps the four purpose codes, 0 to 3, to their constants and back. Lookups take either an int or
 * numeric text and return null when no constant has the code.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;
import br.com.miletix.pcf.basic.utils.NumberUtils;

public enum FinalidadeCte implements HasCodigo {

	NORMAL(0),
	COMPLEMENTAR_VALORES(1),
	ANULACAO_VALORES(2),
	CTE_SUBSTITUTO(3);

	private final int codigo;

	FinalidadeCte(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getCodigoStr() {
		return String.valueOf(codigo);
	}

	public static FinalidadeCte getByCode(int code) {
		for (FinalidadeCte tipoCte : values()) {
			if (tipoCte.getCodigo() == code) {
				return tipoCte;
			}
		}
		return null;
	}

	public static FinalidadeCte getByCode(String code) {
		// The text is converted with -1 as the fallback argument. The codes run only from 0 to 3,
		// so a -1 result matches no constant and the method returns null.
		Integer codigo = NumberUtils.toInt(code, -1);

		for (FinalidadeCte tipoCte : values()) {
			if (tipoCte.getCodigo() == codigo) {
				return tipoCte;
			}
		}
		return null;
	}

}
