/*
 * Validates one ICMS60 group of an invoice item. Origin must resolve to a valid enum code, with
 * 15639 on failure, and CST must be present. vBCSTRet and vICMSSTRet go to addRegexError with
 * 15640 and 15641. The result is whether the inherited error list is empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms60Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS60> {
    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms, long codigo) {
        final String orig = icms.getOrig();
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(orig, -1));

        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15639, codigo); // TAG orig
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        // Both fields use the two-decimal amount pattern, and this group has no base-mode check.
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVBCSTRet(), 15640, codigo);
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", icms.getVICMSSTRet(), 15641, codigo);

        return getErros().isEmpty();
    }

}
