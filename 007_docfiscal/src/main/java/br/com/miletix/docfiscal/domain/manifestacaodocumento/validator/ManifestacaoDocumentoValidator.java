package br.com.miletix.docfiscal.domain.manifestacaodocumento.validator;

import br.com.miletix.docfiscal.domain.mdf.envi.TMDFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CpfCnpjValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.DateHourValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmitenteValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.TipoPessoaErrorGenerator;

import org.springframework.stereotype.Component;

/**
 * Local checks of an MDF-e before signing: the issuer CNPJ (1000), at least one loading
 * municipality (1001) and the issue date-time in the layout's UTC form (1006). All errors are
 * collected; the result is true only when none was found.
 */
@Component
public class ManifestacaoDocumentoValidator extends AbstractValidator<TMDFe> {

	private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
		@Override
		public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
			return new ValidationError(1000, "", code);
		}
	};

	@Override
	public boolean isValid(TMDFe mdfe) {
		TMDFe.InfMDFe infMDFe = mdfe.getInfMDFe();
		TMDFe.InfMDFe.Ide ide = infMDFe.getIde();

		if (infMDFe.getEmit() == null) {
			addError(1000);
		} else {
			CpfCnpjValidator cnpjValidator = new CpfCnpjValidator(errorGenerator);
			if (!cnpjValidator.isValid(infMDFe.getEmit().getCNPJ())) {
				errors.addAll(cnpjValidator.getErros());
			}
		}

		addValidationError(ide.getInfMunCarrega().isEmpty(), 1001);
		addValidationError(!new DateHourValidator().isValid(ide.getDhEmi()), 1006);
		return errors.isEmpty();
	}
}
