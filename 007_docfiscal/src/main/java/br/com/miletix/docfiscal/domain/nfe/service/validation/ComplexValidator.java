package br.com.miletix.docfiscal.domain.nfe.service.validation;

import java.util.List;

/**
 * Validação composta por vários validadores aplicados ao mesmo objeto.
 */
public interface ComplexValidator<T> extends Validator<T> {

	List<Validator<T>> getValidators();
}
