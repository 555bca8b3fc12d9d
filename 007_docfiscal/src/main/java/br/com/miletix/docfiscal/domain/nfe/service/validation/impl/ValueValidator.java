/*
 * Validates an amount by formatting it with the configured number of decimals and '.' as
 * separator. The result is matched against the fixed monetary pattern set in the constructor.
 * String input is parsed to Double first, and text that fails to parse returns false.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.framework.util.FormatUtils;

public class ValueValidator extends RegexValidator {

    private int decimalsQtt = 0;

    /**
     * Construtor com a quantidade de casas decimais para validação do valor
     *
     * @param decimalsQtt
     */
    public ValueValidator(int decimalsQtt) {
        super("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
        this.decimalsQtt = decimalsQtt;
    }

    public boolean isValid(Double toValidate) {
        String formatted = FormatUtils.formatDouble(toValidate, decimalsQtt, '.');
        return super.isValid(formatted);
    }

    @Override
    public boolean isValid(String toValidate) {
        try {
            return isValid(Double.parseDouble(toValidate));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
