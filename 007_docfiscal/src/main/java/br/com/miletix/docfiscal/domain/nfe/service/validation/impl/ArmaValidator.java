package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

import org.springframework.stereotype.Component;

@Component
public class ArmaValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.Arma> {

	/**
	 * The local message table has no codes for the weapons group, so it performs no checks. It
	 * returns false only when errors were left in this instance from before.
	 */
	public boolean isValid(TNFe.InfNFe.Det.Prod.Arma arma, long codigo) {
		return getErros().isEmpty();
	}

	@Override
	public boolean isValid(TNFe.InfNFe.Det.Prod.Arma object) {
		throw new RuntimeException("Use o metodo isValid passando o indice");
	}
}
