package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ImportacaoRegex;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.springframework.stereotype.Component;

@Component
public class AdicaoValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.DI.Adi> implements ImportacaoRegex {

    /**
     * Addition of an import declaration: nAdicao (1-999) and nSeqAdic (1-999) are numbers without
     * leading zero, cFabricante has 1-60 characters and vDescDI, when given, is a money value.
     * Errors carry the position of the addition.
     */
    public boolean isValid(TNFe.InfNFe.Det.Prod.DI.Adi adi, long codigo) {
        RegexValidator numero = new RegexValidator("[1-9]{1}[0-9]{0,2}");
        if (adi.getNAdicao() != null && !numero.isValid(adi.getNAdicao())) {
            addError(15400, codigo);
        }
        if (!numero.isValidNotNull(adi.getNSeqAdic())) {
            addError(15401, codigo);
        }
        if (!StringUtilsCustom.betweenInclusive(adi.getCFabricante(), 1, 60)) {
            addError(15402, codigo);
        }
        addRegexError("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$", adi.getVDescDI(), 15403, codigo);
        return getErros().isEmpty();
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Prod.DI.Adi object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }
}
