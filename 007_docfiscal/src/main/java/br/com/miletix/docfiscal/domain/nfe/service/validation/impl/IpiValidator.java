/*
 * This IPI validator adds no errors of its own, so the codigo overload returns true unless its
 * error list already holds entries.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

import org.springframework.stereotype.Component;

@Component
public class IpiValidator extends AbstractValidator<TNFe.InfNFe.Det.ImpostoDevol.IPI> {

	public boolean isValid(TNFe.InfNFe.Det.ImpostoDevol.IPI ipi, long codigo) {
		return getErros().isEmpty();
	}

	@Override
	public boolean isValid(TNFe.InfNFe.Det.ImpostoDevol.IPI object) {
		throw new RuntimeException("Use o metodo isValid passando o indice");
	}
}
