/*
 * Validates one ICMS40 group of an invoice item. Origin must resolve to a valid enum code and CST
 * must be present. The desonerated amount and its reason are checked only when they hold text.
 * Errors tagged with codigo go into the inherited list, and the result is whether that list is
 * empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms40Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS40> {
    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms, long codigo) {
        final String orig = icms.getOrig();
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(orig, -1));

        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15601, codigo); // TAG orig
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        // A blank or absent amount skips the check; otherwise the value goes through the
        // two-decimal amount pattern with 15707 as its code.
        if (StringUtilsCustom.hasText(icms.getVICMSDeson())) {
            addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVICMSDeson(), 15707, codigo);
        }
        if (StringUtilsCustom.hasText(icms.getMotDesICMS())) {
            final String motDesICMS = icms.getMotDesICMS();
            // Accepts 1 and 3 through 11; 2 or any other text reports 15710.
            if (!motDesICMS.equals("1") && !motDesICMS.equals("3") && !motDesICMS.equals("4") && !motDesICMS.equals("5")
                    && !motDesICMS.equals("6") && !motDesICMS.equals("7") && !motDesICMS.equals("8") && !motDesICMS.equals("9")
                    && !motDesICMS.equals("10") && !motDesICMS.equals("11")) {
                addError(15710, codigo);
            }

        }


        return getErros().isEmpty();
    }

}
