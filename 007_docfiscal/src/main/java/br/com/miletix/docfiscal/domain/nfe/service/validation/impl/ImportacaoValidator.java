/*
 * Checks the four import-tax (II) amounts of one item. Each double is formatted to two decimals
 * and then matched against the same amount pattern that the other tax validators use. Errors go
 * into this validator's own list, which ImpostoValidator resets before each item.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ImportacaoRegex;
import br.com.miletix.docfiscal.framework.util.FormatUtils;

import org.springframework.stereotype.Component;

@Component
public class ImportacaoValidator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.II> implements ImportacaoRegex {

	public boolean isValid(TNFe.InfNFe.Det.Imposto.II imp, long codigo) {

		String valorBC = FormatUtils.formatDouble(imp.getVBC(), 2);
		if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valorBC)) {
			addError(15850, codigo);
		}

		String valorDespesaAduaneira = FormatUtils.formatDouble(imp.getVDespAdu(), 2);
		if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valorDespesaAduaneira)) {
			addError(15851, codigo);
		}

		String valorIOF = FormatUtils.formatDouble(imp.getVIOF(), 2);
		if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valorIOF)) {
			addError(15852, codigo);
		}

		String valor = FormatUtils.formatDouble(imp.getVII(), 2);
		if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valor)) {
			addError(15853, codigo);
		}

		return getErros().isEmpty();
	}

	/**
	 * The single-argument form refuses to run, because every error must carry the item codigo.
	 */
	@Override
	public boolean isValid(TNFe.InfNFe.Det.Imposto.II object) {
		throw new RuntimeException("Use o metodo isValid passando o indice");
	}

}
