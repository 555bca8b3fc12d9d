package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;

/**
 * Data e hora UTC do leiaute (AAAA-MM-DDThh:mm:ssTZD), ex.: 2024-01-31T10:15:00-03:00. O fuso vai de
 * -11:00 a +12:00. Nulo é inválido.
 */
public class DateHourValidator extends RegexValidator implements NfeCommonsRegex {

	public DateHourValidator() {
		super(DateValidator.DATA + "T(([01][0-9])|(2[0-3])):[0-5][0-9]:[0-5][0-9]((-(0[0-9]|1[0-1]))|(\\+(0[0-9]|1[0-2]))):00");
	}

	@Override
	public boolean isValid(String toValidate) {
		return isValidNotNull(toValidate);
	}
}
