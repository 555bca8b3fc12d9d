/*
 * Checks a correction event field by field, adding numbered errors to the list inherited from
 * AbstractValidator. Every check runs without stopping early, so one call can collect several
 * codes, and the event counts as valid only when that list is empty.
 */
package br.com.miletix.docfiscal.domain.cartacorrecaonfe;

import br.com.miletix.docfiscal.domain.cc.envi.TEvento;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CpfCnpjValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.DateHourValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmitenteValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.TipoPessoaErrorGenerator;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.springframework.stereotype.Component;

@Component
public class CceValidator extends AbstractValidator<TEvento> {
	/**
	 * Given to CpfCnpjValidator so that its document errors carry this validator's codes 2004,
	 * 2005 or 2003, with the passed code kept. Any other person type yields null.
	 */
	private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
		@Override
		public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
			switch (pessoaInvalida) {
				case FISICA:
					return new ValidationError(2004, "", code);
				case JURIDICA:
					return new ValidationError(2005, "", code);
				case INVALIDO:
					return new ValidationError(2003, "", code);
			}
			return null;
		}
	};
	@Override public boolean isValid(TEvento object) {

		TEvento.InfEvento infEvento = object.getInfEvento();
		DocfiscalEnums.TipoAmbiente tipoAmbiente = null;
		// A missing or non-numeric tpAmb makes parseInt throw. That case and an unknown code both
		// end as null and error 2000.
		try {
			tipoAmbiente = EnumUtils.getFromCodigo(DocfiscalEnums.TipoAmbiente.values(), Integer.parseInt(infEvento.getTpAmb()));
		} catch (Exception e) {
			tipoAmbiente = null;
		}
		if (tipoAmbiente == null) {
			addError(2000);
		}
		// The CNPJ is checked when it has digits, otherwise the CPF is, so an event carrying both
		// is judged only by its CNPJ.
		String cpfCnpj = StringUtilsCustom.removeNonNumber(infEvento.getCNPJ());
		if (!StringUtilsCustom.hasText(cpfCnpj)) {
			cpfCnpj = StringUtilsCustom.removeNonNumber(infEvento.getCPF());
		}
		CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
		if (!cpfCnpjValidator.isValid(cpfCnpj)) {
			errors.addAll(cpfCnpjValidator.getErros());
		}

		// Length is the only check made on the access key here.
		if (!StringUtilsCustom.sizeEquals(infEvento.getChNFe(), 44)) {
			addError(2006);
		}

		DateHourValidator dateHourValidator = new DateHourValidator();
		if (!dateHourValidator.isValid(infEvento.getDhEvento())) {
			addError(2007);
		}

		String correcao = infEvento.getDetEvento().getXCorrecao();

		// The correction must be from 15 to 1000 characters, both included.
		if (!StringUtilsCustom.betweenInclusive(correcao, 15, 1000)) {
			addError(2008);
		}

		return errors.isEmpty();
	}

}
