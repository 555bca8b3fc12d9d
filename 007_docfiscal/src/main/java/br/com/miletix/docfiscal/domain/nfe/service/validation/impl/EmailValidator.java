package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;

/**
 * Endereço de e-mail (usuario@dominio.tld). Nulo é inválido.
 */
public class EmailValidator extends RegexValidator implements NfeCommonsRegex {

	public EmailValidator() {
		super("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");
	}

	@Override
	public boolean isValid(String toValidate) {
		return isValidNotNull(toValidate == null ? null : toValidate.trim());
	}
}
