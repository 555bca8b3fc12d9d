package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import org.springframework.stereotype.Component;

@Component
public class Icms90Validator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS.ICMS90> {

    private static final String VALOR = "^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$";
    private static final String PERCENTUAL = "0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?";

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

    /**
     * Acumula todos os erros do grupo ICMS90; retorna true somente sem erros na instância.
     */
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms, long codigo) {
        DocfiscalEnums.TipoOrigemMercadoria origMerc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoOrigemMercadoria.values(),
                NumberUtils.toInt(icms.getOrig(), -1));
        if (origMerc == null || origMerc == DocfiscalEnums.TipoOrigemMercadoria.INVALIDO) {
            addError(15654, codigo);
        }

        if (icms.getCST() == null) {
            addError(15600, codigo);
        }

        if (icms.getModBC() != null) {
            DocfiscalEnums.TipoModalidadeBcIcms modBc = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeBcIcms.values(),
                    NumberUtils.toInt(icms.getModBC(), -1));
            if (modBc == null || modBc == DocfiscalEnums.TipoModalidadeBcIcms.INVALIDO) {
                addError(15655, codigo);
            }
        }
        addRegexError(PERCENTUAL, icms.getPRedBC(), 15656, codigo);
        addRegexError(VALOR, icms.getVBC(), 15657, codigo);
        addRegexError(PERCENTUAL, icms.getPICMS(), 15658, codigo);
        addRegexError(VALOR, icms.getVICMS(), 15659, codigo);

        if (icms.getModBCST() != null) {
            DocfiscalEnums.TipoModalidadeBcIcmsSt modBcSt = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeBcIcmsSt.values(),
                    NumberUtils.toInt(icms.getModBCST(), -1));
            if (modBcSt == null || modBcSt == DocfiscalEnums.TipoModalidadeBcIcmsSt.INVALIDO) {
                addError(15660, codigo);
            }
        }
        addRegexError(PERCENTUAL, icms.getPMVAST(), 15661, codigo);
        addRegexError(PERCENTUAL, icms.getPRedBCST(), 15662, codigo);
        addRegexError(VALOR, icms.getVBCST(), 15663, codigo);
        addRegexError(PERCENTUAL, icms.getPICMSST(), 15664, codigo);
        addRegexError(VALOR, icms.getVICMSST(), 15665, codigo);

        return getErros().isEmpty();
    }

}
