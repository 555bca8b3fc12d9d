package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

import org.springframework.stereotype.Component;

@Component
public class IcmsUfDestValidator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMSUFDest> {

	/**
	 * The local message table has no codes for the ICMS sharing group (its values are computed
	 * by the ERP), so it performs no checks. It returns false only when errors were left in this
	 * instance from before.
	 */
	public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMSUFDest icmsUfDest, long codigo) {
		return getErros().isEmpty();
	}

	@Override
	public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMSUFDest object) {
		throw new RuntimeException("Use o metodo isValid passando o indice");
	}
}
