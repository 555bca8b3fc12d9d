package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

import org.springframework.stereotype.Component;

@Component
public class CombustivelValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.Comb> {

    /**
     * cProdANP must be the 9-digit ANP code (18000) and UFCons must be given (18001).
     */
    public boolean isValid(TNFe.InfNFe.Det.Prod.Comb comb, long codigo) {
        if (comb == null) {
            return true;
        }
        if (!new RegexValidator("[0-9]{9}").isValidNotNull(comb.getCProdANP())) {
            addError(18000, codigo);
        }
        if (comb.getUFCons() == null) {
            addError(18001, codigo);
        }
        return getErros().isEmpty();
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Prod.Comb object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }
}
