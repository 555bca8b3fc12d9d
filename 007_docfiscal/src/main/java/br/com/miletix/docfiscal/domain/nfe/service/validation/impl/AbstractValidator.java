package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base dos validadores: acumula os erros encontrados até reset.
 */
public abstract class AbstractValidator<T> implements Validator<T> {

	protected List<ValidationError> errors = new ArrayList<>();

	@Override
	public List<ValidationError> getErros() {
		return errors;
	}

	@Override
	public void reset() {
		errors.clear();
	}

	protected void addError(int code) {
		addError(code, 0L);
	}

	protected void addError(int code, long codigoAuxiliar) {
		errors.add(new ValidationError(code, "", codigoAuxiliar));
	}

	/**
	 * Registra o erro quando a condição de erro é verdadeira.
	 */
	protected void addValidationError(boolean condicaoErro, int code) {
		if (condicaoErro) {
			addError(code);
		}
	}

	/**
	 * Registra o erro quando o valor informado não casa com a expressão (valor nulo é aceito).
	 */
	protected void addRegexError(String regex, String valor, int code, long codigoAuxiliar) {
		if (!new RegexValidator(regex).isValid(valor)) {
			addError(code, codigoAuxiliar);
		}
	}
}
