/*
 * Validates one ICMS51 group of an invoice item like ICMS00, with the same error codes, and also
 * requires pDif to be positive. The base mode is looser here: it is optional, and only a present
 * value that resolves to INVALIDO is reported. Errors tagged with codigo collect in the inherited
 * list, and the result is whether that list is empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms51Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS51> {
    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms, long codigo) {
        final String orig = icms.getOrig();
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

        // A null modBC passes, and so does a present value whose lookup returns null; only
        // INVALIDO triggers 15602.
        if (modBc != null && modBcIcms == DocfiscalEnums.TipoModalidadeBcIcms.INVALIDO) {
            addError(15602, codigo);
        }

        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(icms.getVBC())) {
            addError(15603, codigo);
        }

        if (!new RegexValidator("0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?").isValid(icms.getPICMS())) {
            addError(15604, codigo);
        }

        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(icms.getVICMS())) {
            addError(15605, codigo);
        }

        // Zero or a negative value reports 15757; for example "0.00" and "-1" both fail.
        if (NumberUtils.toDouble(icms.getPDif()) <= 0.0) {
            addError(15757, codigo);
        }

        return getErros().isEmpty();
    }
}
