/*
 * Validates one ICMS00 group of an invoice item and records numbered errors tagged with the
 * caller's codigo. Origin and base mode are checked as enum codes, CST must be present, and three
 * amount fields are matched to decimal patterns. The result is whether the inherited error list is
 * empty, so that list must be reset beforehand.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms00Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS00> {
    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 object) {
        // Throws so that every error carries a codigo; only the two-argument overload validates.
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms, long codigo) {
        final String orig = icms.getOrig();
        // -1 is the fallback given to toInt; a null lookup and INVALIDO both report 15601.
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(orig, -1));

        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15601, codigo); // TAG orig
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        final String modBc = icms.getModBC();
        DocfiscalEnums.TipoModalidadeBcIcms modBcIcms = EnumUtils.getFromCodigo(
                DocfiscalEnums.TipoModalidadeBcIcms.values(),
                NumberUtils.toInt(modBc, -1));

        if (modBcIcms == null || modBcIcms == DocfiscalEnums.TipoModalidadeBcIcms.INVALIDO) {
            addError(15602, codigo);
        }

        // Accepts 0, 0 with two decimals, or 1 to 13 digits without a leading zero plus optional
        // two decimals: 1500.00 fits, 1500.5 and 01 do not.
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(icms.getVBC())) {
            addError(15603, codigo);
        }

        // Percentage shape: 0, 0 with two to four decimals, or up to three integer digits with
        // optional two to four decimals, so 18.00 fits and 1000 does not.
        if (!new RegexValidator("0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?").isValid(icms.getPICMS())) {
            addError(15604, codigo);
        }

        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(icms.getVICMS())) {
            addError(15605, codigo);
        }

        return getErros().isEmpty();
    }

}
