/*
 * Pairs each unit of measure with a two-character code from "00" to "04". getByCode returns the
 * constant whose code equals the argument exactly, or null.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

public enum TipoCodigoUnidadeMedida {

	M3("00"),
	KG("01"),
	TON("02"),
	UNIDADE("03"),
	LITROS("04");

	private final String codigo;

	TipoCodigoUnidadeMedida(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static TipoCodigoUnidadeMedida getByCode(String code) {
		for (TipoCodigoUnidadeMedida tipoCodigoUnidadeMedida : values()) {
			// Matching is exact, so "4" or " 04" finds nothing, while "04" gives LITROS.
			if (tipoCodigoUnidadeMedida.getCodigo().equals(code)) {
				return tipoCodigoUnidadeMedida;
			}
		}
		return null;
	}
}
