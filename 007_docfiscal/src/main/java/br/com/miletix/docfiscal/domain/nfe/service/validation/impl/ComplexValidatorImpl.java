package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.ComplexValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.Validator;

import java.util.List;

/**
 * Aplica todos os validadores da lista ao objeto e reúne os erros de todos.
 */
public class ComplexValidatorImpl<T> extends AbstractValidator<T> implements ComplexValidator<T> {

	private final List<Validator<T>> validators;

	public ComplexValidatorImpl(List<Validator<T>> validators) {
		this.validators = validators;
	}

	@Override
	public boolean isValid(T object) {
		reset();
		for (Validator<T> validator : validators) {
			validator.reset();
			if (!validator.isValid(object)) {
				errors.addAll(validator.getErros());
			}
		}
		return errors.isEmpty();
	}

	@Override
	public List<Validator<T>> getValidators() {
		return validators;
	}
}
