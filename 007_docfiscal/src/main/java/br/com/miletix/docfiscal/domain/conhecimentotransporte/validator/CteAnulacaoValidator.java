package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.DateValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.RegexValidator;

import org.springframework.stereotype.Component;

/**
 * Validates the annulment block of a CT-e de anulação: the key of the annulled CT-e must have 44
 * digits (15000) and the date of the taker's declaration must be yyyy-MM-dd (15001). A missing
 * block is reported as 15000.
 */
@Component
public class CteAnulacaoValidator extends AbstractValidator<TCTe.InfCte.InfCteAnu> {

	@Override
	public boolean isValid(TCTe.InfCte.InfCteAnu infCteAnu) {
		if (infCteAnu == null) {
			addError(15000);
			return false;
		}
		if (!new RegexValidator("[0-9]{44}").isValidNotNull(infCteAnu.getChCte())) {
			addError(15000);
		}
		if (!new DateValidator().isValidNotNull(infCteAnu.getDEmi())) {
			addError(15001);
		}
		return errors.isEmpty();
	}
}
