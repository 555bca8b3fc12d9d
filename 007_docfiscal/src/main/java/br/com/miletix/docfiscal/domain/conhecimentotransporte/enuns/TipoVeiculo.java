/*
 * Maps code 0 to TRACAO and code 1 to REBOQUE.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoVeiculo implements HasCodigo {

	TRACAO(0),
	REBOQUE(1);

	private final int codigo;

	TipoVeiculo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * A linear scan over both constants returns the match. Any code other than 0 or 1 yields null.
	 */
	public static TipoVeiculo getByCode(int code) {
		for (TipoVeiculo tipoVeiculo : values()) {
			if (tipoVeiculo.getCodigo() == code) {
				return tipoVeiculo;
			}
		}
		return null;
	}
}
