/*
 * Holds one regular expression and matches it against the whole string through String.matches.
 * isValid treats null as valid, for optional fields, and isValidNotNull rejects null, for
 * mandatory ones.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

public class RegexValidator {

    private String regex;

    public RegexValidator(String regex) {
        this.regex = regex;
    }

    public boolean isValid(String toValidate) {
        if (toValidate == null) {
            return true;
        }
        return toValidate.matches(regex);
    }

    public boolean isValidNotNull(String toValidate) {
        if (toValidate == null) {
            return false;
        }
        return toValidate.matches(regex);
    }

}
