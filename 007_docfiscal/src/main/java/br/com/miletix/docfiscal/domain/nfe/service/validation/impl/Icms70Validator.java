package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms70Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS70> {

    private static final String VALOR = "^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$";
    private static final String PERCENTUAL = "0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?";

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    /**
     * Acumula todos os erros do grupo ICMS70; retorna true somente sem erros na instância.
     */
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms, long codigo) {
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(icms.getOrig(), -1));
        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15642, codigo);
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        if (icms.getModBC() != null) {
            DocfiscalEnums.TipoModalidadeBcIcms modBc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeBcIcms.values(),
                    NumberUtils.toInt(icms.getModBC(), -1));
            if (modBc == null || modBc == DocfiscalEnums.TipoModalidadeBcIcms.INVALIDO) {
                addError(15643, codigo);
            }
        }
        addRegexError(PERCENTUAL, icms.getPRedBC(), 15644, codigo);
        addRegexError(VALOR, icms.getVBC(), 15645, codigo);
        addRegexError(PERCENTUAL, icms.getPICMS(), 15646, codigo);
        addRegexError(VALOR, icms.getVICMS(), 15647, codigo);

        if (icms.getModBCST() != null) {
            DocfiscalEnums.TipoModalidadeBcIcmsSt modBcSt = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeBcIcmsSt.values(),
                    NumberUtils.toInt(icms.getModBCST(), -1));
            if (modBcSt == null || modBcSt == DocfiscalEnums.TipoModalidadeBcIcmsSt.INVALIDO) {
                addError(15648, codigo);
            }
        }
        addRegexError(PERCENTUAL, icms.getPMVAST(), 15649, codigo);
        addRegexError(PERCENTUAL, icms.getPRedBCST(), 15650, codigo);
        addRegexError(VALOR, icms.getVBCST(), 15651, codigo);
        addRegexError(PERCENTUAL, icms.getPICMSST(), 15652, codigo);
        addRegexError(VALOR, icms.getVICMSST(), 15653, codigo);

        return getErros().isEmpty();
    }

}
