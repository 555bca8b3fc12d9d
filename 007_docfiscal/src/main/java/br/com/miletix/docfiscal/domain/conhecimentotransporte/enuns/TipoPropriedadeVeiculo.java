/*
 * Gives each ownership kind both a one-letter sigla and an int code, and provides a lookup by
 * either of them. Both lookups return null when nothing matches.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoPropriedadeVeiculo implements HasCodigo {

	PROPRIO("P", 0),
	TERCEIRO("T", 1);

	private final String sigla;
	private final int codigo;

	TipoPropriedadeVeiculo(String sigla, Integer codigo) {
		this.sigla = sigla;
		this.codigo = codigo;
	}

	/**
	 * The Integer argument is unboxed for the comparison with the int code, so a null argument
	 * throws NullPointerException rather than returning null.
	 */
	public static TipoPropriedadeVeiculo obterPorCodigo(Integer codigo) {
		for (TipoPropriedadeVeiculo tipoPropriedadeVeiculo : values()) {
			if (tipoPropriedadeVeiculo.getCodigo() == codigo) {
				return tipoPropriedadeVeiculo;
			}
		}
		return null;
	}

	/**
	 * A null sigla returns null, because equals is called on the stored letter. Matching is
	 * case-sensitive, so "p" finds nothing while "P" gives PROPRIO.
	 */
	public static TipoPropriedadeVeiculo obterPorSigla(String sigla) {
		for (TipoPropriedadeVeiculo tipoPropriedadeVeiculo : values()) {
			if (tipoPropriedadeVeiculo.getSigla().equals(sigla)) {
				return tipoPropriedadeVeiculo;
			}
		}
		return null;
	}

	public String getSigla() {
		return sigla;
	}

	public int getCodigo() {
		return codigo;
	}
}
