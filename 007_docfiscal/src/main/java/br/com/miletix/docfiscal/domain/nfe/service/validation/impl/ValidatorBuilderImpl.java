/*
 * Fluent builder that collects Validator instances and wraps them in a ComplexValidatorImpl. The
 * list-taking constructor keeps the given list itself, so the caller and the builder see each
 * other's changes. addValidator and removeValidator return the builder for chaining.
 * removeValidator removes the first equal entry.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.ComplexValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.Validator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidatorBuilder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ValidatorBuilderImpl<T> implements ValidatorBuilder<T> {

    private List<Validator<T>> validators;

    public ValidatorBuilderImpl(List<Validator<T>> validators) {
        this.validators = validators;
    }

    public ValidatorBuilderImpl() {
        this(new ArrayList<Validator<T>>());
    }

    @Override
    public ValidatorBuilder<T> addValidator(Validator<T> validator) {
        validators.add(validator);
        return this;
    }

    @Override
    public ValidatorBuilder<T> removeValidator(Validator<T> validator) {
        validators.remove(validator);
        return this;
    }

    @Override
    public ComplexValidator<T> getComplexValidator() {
        return new ComplexValidatorImpl<T>(validators);
    }

}
