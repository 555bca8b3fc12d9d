package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

/**
 * Validadores de grupos repetidos, cujos erros levam o código do item.
 */
public abstract class AbstractWithCodeValidator<T> extends AbstractValidator<T> {

	public abstract boolean isValid(T object, long codigo);

	@Override
	public boolean isValid(T object) {
		return isValid(object, 0L);
	}
}
