/*
 * Maps the int codes 0 to 3 to the process constants. getByCode returns the constant whose code
 * equals the argument, or null.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoProcessoEmissao implements HasCodigo {

	APLICATIVO_PROPRIO(0),
	AVULSA_FISCO(1),
	AVULSA_CERTIFICADO_PROPRIO(2),
	APLICATIVO_FISCO(3);

	private final int codigo;

	TipoProcessoEmissao(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The loop compares primitive ints, so 3 yields APLICATIVO_FISCO and 4 yields null.
	 */
	public static TipoProcessoEmissao getByCode(int code) {
		for (TipoProcessoEmissao tipoProcessoEmissao : values()) {
			if (tipoProcessoEmissao.getCodigo() == code) {
				return tipoProcessoEmissao;
			}
		}
		return null;
	}

}
