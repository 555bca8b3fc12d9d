/*
 * Pairs each transport mode with a two-character code from "01" to "06". getByCode returns the
 * exact match, or null.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

public enum TipoModal {

	RODOVIARIO("01"),
	AEREO("02"),
	AQUAVIARIO("03"),
	FERROVIARIO("04"),
	DUTOVIARIO("05"),
	MULTIMODAL("06");

	private final String codigo;

	TipoModal(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static TipoModal getByCode(String code) {
		for (TipoModal tipoModal : values()) {
			// A null argument returns null. "00" also returns null, because no mode uses it.
			if (tipoModal.getCodigo().equals(code)) {
				return tipoModal;
			}
		}
		return null;
	}
}
