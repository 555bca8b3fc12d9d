/*
 * Checks that a PIS group carries one of its four tax forms (rate, quantity, not taxed, other). If
 * none is present, it reports 15550 under the item identifier.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

import org.springframework.stereotype.Component;

@Component
public class PisValidator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.PIS> {

    public boolean isValid(TNFe.InfNFe.Det.Imposto.PIS pis, long codigo) {

        TNFe.InfNFe.Det.Imposto.PIS.PISAliq pisAliq = pis.getPISAliq();
        TNFe.InfNFe.Det.Imposto.PIS.PISQtde pisQtde = pis.getPISQtde();
        TNFe.InfNFe.Det.Imposto.PIS.PISNT pisNT = pis.getPISNT();
        TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisOutr = pis.getPISOutr();

        boolean isCSTInvalido = false;

        // Only presence is checked here; the contents of whichever group is present are not
        // examined.
        if (pisAliq == null && pisQtde == null && pisNT == null && pisOutr == null) {
            isCSTInvalido = true;
        }

        if (isCSTInvalido) {
            this.addError(15550, codigo);
        }
        
        return this.getErros().isEmpty();
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.PIS object) {
        // Callers must use the overload that takes the item identifier.
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }
}
