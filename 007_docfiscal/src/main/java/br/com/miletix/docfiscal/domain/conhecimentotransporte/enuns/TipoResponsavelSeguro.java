/*
 * Maps the int codes 0 to 5 to the party responsible for insurance. getByCode returns the matching
 * constant, or null.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoResponsavelSeguro implements HasCodigo {

	REMETENTE(0),
	EXPEDIDOR(1),
	RECEBEDOR(2),
	DESTINATARIO(3),
	EMITENTECTE(4),
	TOMADORSERVICO(5);

	private final int codigo;

	TipoResponsavelSeguro(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The codes follow declaration order, so 4 resolves to EMITENTECTE. Both 6 and negative values
	 * fall through to null.
	 */
	public static TipoResponsavelSeguro getByCode(int code) {
		for (TipoResponsavelSeguro tipoResponsavelSeguro : values()) {
			if (tipoResponsavelSeguro.getCodigo() == code) {
				return tipoResponsavelSeguro;
			}
		}
		return null;
	}

}
