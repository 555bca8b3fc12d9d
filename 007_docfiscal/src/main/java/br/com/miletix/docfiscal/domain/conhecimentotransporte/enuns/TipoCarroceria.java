/*
 * Pairs each body type with a two-character code from "00" to "05". getByCode finds a constant by
 * exact string match and returns null otherwise.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

public enum TipoCarroceria {

	NAO_APLICAVEL("00"),
	ABERTA("01"),
	FECHADO("02"),
	GRANELEIRA("03"),
	PORTA_CONTAINER("04"),
	SIDER("05");

	private final String codigo;

	TipoCarroceria(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static TipoCarroceria getByCode(String code) {
		for (TipoCarroceria tipoCarroceria : values()) {
			// Because equals is called on the stored code, a null argument returns null, and an
			// unpadded "1" does not match "01".
			if (tipoCarroceria.getCodigo().equals(code)) {
				return tipoCarroceria;
			}
		}
		return null;
	}
}
