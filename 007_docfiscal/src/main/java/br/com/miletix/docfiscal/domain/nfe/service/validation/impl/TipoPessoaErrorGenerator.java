/*
 * Turns a person-type classification into a ValidationError. The one-argument overload delegates
 * with code 0, so subclasses implement only the two-argument form.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;

public abstract class TipoPessoaErrorGenerator {

    public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida) {
        return getError(pessoaInvalida, 0L);
    }

    public abstract ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code);
}
