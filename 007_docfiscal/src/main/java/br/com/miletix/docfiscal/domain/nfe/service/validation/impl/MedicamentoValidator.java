/*
 * Checks the medicine group of an item: the ANVISA code must be 13 characters long unless it is
 * "ISENTO", and the maximum consumer price must have text.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.springframework.stereotype.Component;

@Component
public class MedicamentoValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.Med> {

	public boolean isValid(TNFe.InfNFe.Det.Prod.Med med, long codigo) {
		
		// An item without a medicine group passes, and no error is added.
		if (med == null) {
			return true;
		}

		String codProdAnvisa = med.getCProdANVISA();

		if (!"ISENTO".equals(codProdAnvisa)) {

			if (!StringUtilsCustom.sizeEquals(codProdAnvisa, 13)) {
				addError(15105, codigo);
			}
		}

		String valorMaximo = med.getVPMC();

		if (!StringUtilsCustom.hasText(valorMaximo)) {
			addError(15104, codigo);
		}
		
		return getErros().isEmpty();
		
	}

	@Override
	public boolean isValid(TNFe.InfNFe.Det.Prod.Med object) {
		throw new RuntimeException("Use o metodo isValid passando o indice");
	}
}
