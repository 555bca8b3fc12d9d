/*
 * Validates one NF-e item. The additional product info must be absent or 1 to 500 characters, and
 * the item's taxes go through the injected ImpostoValidator. Every error is tagged with the
 * caller's code.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DetalhamentoValidator extends AbstractValidator<TNFe.InfNFe.Det> {

    @Autowired
    private ImpostoValidator impostoValidator;

    @Override
    public boolean isValid(TNFe.InfNFe.Det det) {
        // The one-argument form always throws, so callers must supply the code that tags each
        // error.
        throw new RuntimeException("Use isValid passando o \u00edndice");
    }

    public boolean isValid(TNFe.InfNFe.Det det, Long codigo) {
        getErros().clear();

        if (!StringUtilsCustom.betweenNaoObrigatorio(det.getInfAdProd(), true, 1, 500)) {
            addError(15020, codigo);
        }

        //regras do imposto
        impostoValidator.reset();
        if (!impostoValidator.isValid(det.getImposto(), codigo)) {
            getErros().addAll(impostoValidator.getErros());
        }
        return getErros().size() == 0;
    }
}
