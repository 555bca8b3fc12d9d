package br.com.miletix.docfiscal.domain.nfe.service.validation;

import java.util.List;

/**
 * Validação de regras de negócio de um objeto. Os erros encontrados ficam na instância até reset.
 */
public interface Validator<T> {

	boolean isValid(T object);

	List<ValidationError> getErros();

	void reset();
}
