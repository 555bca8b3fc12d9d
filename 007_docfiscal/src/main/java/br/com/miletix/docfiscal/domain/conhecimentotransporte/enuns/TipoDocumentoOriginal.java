/*
 * Pairs each original-document kind with a two-character code. getByCode resolves a code by exact
 * string comparison and returns null when nothing matches.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

public enum TipoDocumentoOriginal {

	CTRC("00"),
	CTAC("01"),
	ACT("02"),
	NFMODELO7("03"),
	NFMODELO27("04"),
	CONHECIMENTO_AEREO_NACIONAL("05"),
	CTMC("06"),
	ATRE("07"),
	DTA("08"),
	CONHECIMENTO_AEREO_INTERNACIONAL("09"),
	CARTA_PORTE_INTERNACIONAL("10"),
	CONHECIMENTO_AVULSO("11"),
	TIF("12"),
	/**
	 * OUTROS uses "99" and breaks the run from "00" to "12", so codes "13" to "98" resolve to
	 * null.
	 */
	OUTROS("99");

	private final String codigo;

	TipoDocumentoOriginal(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static TipoDocumentoOriginal getByCode(String code) {
		for (TipoDocumentoOriginal tipoDocumentoOriginal : values()) {
			if (tipoDocumentoOriginal.getCodigo().equals(code)) {
				return tipoDocumentoOriginal;
			}
		}
		return null;
	}
}
