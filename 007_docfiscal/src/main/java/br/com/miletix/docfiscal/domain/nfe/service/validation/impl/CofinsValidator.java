package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

import org.springframework.stereotype.Component;

@Component
public class CofinsValidator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.COFINS> {

    /**
     * At least one of the four COFINS groups must be present; otherwise 16050 is added, tagged
     * with the item code.
     */
    public boolean isValid(TNFe.InfNFe.Det.Imposto.COFINS cofins, long codigo) {
        if (cofins.getCOFINSAliq() == null && cofins.getCOFINSQtde() == null && cofins.getCOFINSNT() == null
                && cofins.getCOFINSOutr() == null) {
            this.addError(16050, codigo);
        }
        return this.getErros().isEmpty();
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.COFINS object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }
}
