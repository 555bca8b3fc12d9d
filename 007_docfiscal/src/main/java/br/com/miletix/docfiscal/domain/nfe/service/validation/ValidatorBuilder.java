package br.com.miletix.docfiscal.domain.nfe.service.validation;

public interface ValidatorBuilder<T> {

	ValidatorBuilder<T> addValidator(Validator<T> validator);

	ValidatorBuilder<T> removeValidator(Validator<T> validator);

	ComplexValidator<T> getComplexValidator();
}
