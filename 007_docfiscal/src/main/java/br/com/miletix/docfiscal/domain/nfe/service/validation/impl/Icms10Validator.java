package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms10Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS10> {

    private static final String VALOR = "^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$";
    private static final String PERCENTUAL = "0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?";

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    /**
     * Acumula todos os erros do grupo ICMS10; retorna true somente sem erros na instância.
     */
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms, long codigo) {
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(icms.getOrig(), -1));
        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15606, codigo);
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        if (icms.getModBC() != null) {
            DocfiscalEnums.TipoModalidadeBcIcms modBc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeBcIcms.values(),
                    NumberUtils.toInt(icms.getModBC(), -1));
            if (modBc == null || modBc == DocfiscalEnums.TipoModalidadeBcIcms.INVALIDO) {
                addError(15607, codigo);
            }
        }
        addRegexError(VALOR, icms.getVBC(), 15608, codigo);
        addRegexError(PERCENTUAL, icms.getPICMS(), 15609, codigo);
        addRegexError(VALOR, icms.getVICMS(), 15610, codigo);

        if (icms.getModBCST() != null) {
            DocfiscalEnums.TipoModalidadeBcIcmsSt modBcSt = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeBcIcmsSt.values(),
                    NumberUtils.toInt(icms.getModBCST(), -1));
            if (modBcSt == null || modBcSt == DocfiscalEnums.TipoModalidadeBcIcmsSt.INVALIDO) {
                addError(15611, codigo);
            }
        }
        addRegexError(PERCENTUAL, icms.getPMVAST(), 15612, codigo);
        addRegexError(PERCENTUAL, icms.getPRedBCST(), 15613, codigo);
        addRegexError(VALOR, icms.getVBCST(), 15614, codigo);
        addRegexError(PERCENTUAL, icms.getPICMSST(), 15615, codigo);
        addRegexError(VALOR, icms.getVICMSST(), 15616, codigo);

        return getErros().isEmpty();
    }

}
