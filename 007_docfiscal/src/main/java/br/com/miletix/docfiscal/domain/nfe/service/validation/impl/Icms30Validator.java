/*
 * Validates one ICMS30 group of an invoice item and collects numbered errors tagged with codigo in
 * the inherited list. Origin and the ST base mode are resolved as enum codes, and CST must be
 * present. The desonerated amount and its reason are checked only when they hold text. Five ST
 * fields go to addRegexError, each with its own code. The result is whether the whole error list
 * is empty, including any errors left from before a reset.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms30Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS30> {
    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms, long codigo) {
        final String orig = icms.getOrig();
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(orig, -1));

        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15623, codigo);
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        final String modBcSt = icms.getModBCST();
        // Uses the ST modality enum, unlike ICMS00 and ICMS20; a null lookup or INVALIDO reports
        // 15624.
        DocfiscalEnums.TipoModalidadeBcIcmsSt modBcIcmsSt = EnumUtils.getFromCodigo(
                DocfiscalEnums.TipoModalidadeBcIcmsSt.values(),
                NumberUtils.toInt(modBcSt, -1));

        if (modBcIcmsSt == null || modBcIcmsSt == DocfiscalEnums.TipoModalidadeBcIcmsSt.INVALIDO) {
            addError(15624, codigo);
        }

        if (StringUtilsCustom.hasText(icms.getVICMSDeson())) {
            addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVICMSDeson(), 15707, codigo);
        }
        if (StringUtilsCustom.hasText(icms.getMotDesICMS())) {
            final String motDesICMS = icms.getMotDesICMS();
            // The accepted reasons are 6, 7 and 9, a different set from ICMS20, though the amount
            // code 15707 is shared.
            if (!motDesICMS.equals("6") && !motDesICMS.equals("7") && !motDesICMS.equals("9")) {
                addError(15709, codigo);
            }

        }

        // Percentage fields use the shape with two to four decimals; amounts use the two-decimal
        // shape with up to 13 integer digits.
        addRegexError("0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?", icms.getPMVAST(), 15625, codigo);
        addRegexError("0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?", icms.getPRedBCST(), 15626, codigo);
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVBCST(), 15627, codigo);
        addRegexError("0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?", icms.getPICMSST(), 15628, codigo);
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVICMSST(), 15629, codigo);

        return getErros().isEmpty();
    }

}
