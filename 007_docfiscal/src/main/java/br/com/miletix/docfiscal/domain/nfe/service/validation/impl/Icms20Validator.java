/*
 * Validates one ICMS20 group of an invoice item and adds numbered errors tagged with codigo to the
 * inherited list. Origin and base mode are checked as enum codes, and CST must be present. The
 * desonerated amount and its reason are checked only when they hold text. The reduction, base,
 * rate and tax fields go to addRegexError with their own codes. The result is whether the whole
 * error list is empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms20Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS20> {
    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms, long codigo) {
        final String orig = icms.getOrig();
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(orig, -1));

        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            // Origin errors here use 15617, not the 15601 of ICMS00, while a missing CST still
            // shares 15600.
            addError(15617, codigo); // TAG orig
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        final String modBc = icms.getModBC();
        DocfiscalEnums.TipoModalidadeBcIcms modBcIcms = EnumUtils.getFromCodigo(
                DocfiscalEnums.TipoModalidadeBcIcms.values(),
                NumberUtils.toInt(modBc, -1));

        if (modBcIcms == null || modBcIcms == DocfiscalEnums.TipoModalidadeBcIcms.INVALIDO) {
            addError(15618, codigo);
        }

        if (StringUtilsCustom.hasText(icms.getVICMSDeson())) {
            addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVICMSDeson(), 15707, codigo);
        }
        // Only the reasons 3, 9 and 12 are accepted; an absent or blank reason skips this check.
        if (StringUtilsCustom.hasText(icms.getMotDesICMS())) {
            final String motDesICMS = icms.getMotDesICMS();
            if (!motDesICMS.equals("3") && !motDesICMS.equals("9") && !motDesICMS.equals("12")) {
                addError(15708, codigo);
            }

        }

        // Unlike the rate pattern two lines below, this pattern has no bare 0 alternative, so 0.00
        // is among its shapes but 0 is not.
        addRegexError("0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?", icms.getPRedBC(), 15619, codigo);
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVBC(), 15620, codigo);
        addRegexError("0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?", icms.getPICMS(), 15621, codigo);
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVICMS(), 15622, codigo);

        return getErros().isEmpty();
    }

}
