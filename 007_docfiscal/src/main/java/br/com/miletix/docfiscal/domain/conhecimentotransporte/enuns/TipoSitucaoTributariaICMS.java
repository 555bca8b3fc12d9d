/*
 * Pairs each ICMS situation with an int code and a text label. getByCode looks a constant up by
 * the int code only, and returns null when none matches.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoSitucaoTributariaICMS implements HasCodigo {

	SITUACAO00(0, "00"),
	SITUACAO20(20, "20"),
	SITUACAO40(40, "40"),
	SITUACAO41(41, "41"),
	SITUACAO51(51, "51"),
	SITUACAO60(60, "60"),
	SITUACAO90(90, "90"),
	/**
	 * From here on, all eleven constants share the label "SN", so the label cannot tell them
	 * apart. Only the int codes 99, 101 to 103, 201 to 203, 300, 400, 500 and 900 distinguish
	 * them.
	 */
	SITUACAOOUTRAUF(99, "SN"),
	SITUACAOSN1(101, "SN"),
	SITUACAOSN2(102, "SN"),
	SITUACAOSN3(103, "SN"),
	SITUACAOSN4(201, "SN"),
	SITUACAOSN5(202, "SN"),
	SITUACAOSN6(203, "SN"),
	SITUACAOSN7(300, "SN"),
	SITUACAOSN8(400, "SN"),
	SITUACAOSN9(500, "SN"),
	SITUACAOSN10(900, "SN");

	private final int codigo;
	private final String descricao;

	TipoSitucaoTributariaICMS(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * The lookup compares int codes, so getByCode(0) returns SITUACAO00, and 1 or 100 return null.
	 */
	public static TipoSitucaoTributariaICMS getByCode(int code) {
		for (TipoSitucaoTributariaICMS tipoSitucaoTributariaICMS : values()) {
			if (tipoSitucaoTributariaICMS.getCodigo() == code) {
				return tipoSitucaoTributariaICMS;
			}
		}
		return null;
	}
}
