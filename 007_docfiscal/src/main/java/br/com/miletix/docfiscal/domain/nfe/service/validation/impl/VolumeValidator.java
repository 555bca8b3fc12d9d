/*
 * Validates one transport volume of an NF-e against the given code, adding errors 13200 to 13206.
 * It checks the optional text fields, the gross and net weight formats, the quantity, and each
 * seal number, then returns whether the inherited errors list is empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class VolumeValidator extends AbstractWithCodeValidator<TNFe.InfNFe.Transp.Vol> implements NfeCommonsRegex {

    @Override
    public boolean isValid(TNFe.InfNFe.Transp.Vol vol, long codigo) {
        // An absent volume has nothing to check and counts as valid.
        if (vol == null) {
            return true;
        }

        if (!StringUtilsCustom.betweenNaoObrigatorio(vol.getEsp(), true, 1, 60)) {
            addError(13200, codigo);
        }
        if (!StringUtilsCustom.betweenNaoObrigatorio(vol.getMarca(), true, 1, 60)) {
            addError(13201, codigo);
        }
        if (!StringUtilsCustom.betweenNaoObrigatorio(vol.getNVol(), true, 1, 60)) {
            addError(13202, codigo);
        }
        // Weights accept "0", "0.00", "0.xxx", or 1 to 12 integer digits without a leading zero
        // plus an optional three-decimal part: "12.345" passes, while "1.50" and "012" fail.
        String pesoRegex = "^0\\.00$|^0$|^0\\.[0-9]{3}$|^[1-9]{1}[0-9]{0,11}(\\.[0-9]{3})?$";
        if (!new RegexValidator(pesoRegex).isValid(vol.getPesoB())) {
            addError(13203, codigo);
        }
        if (!new RegexValidator(pesoRegex).isValid(vol.getPesoL())) {
            addError(13204, codigo);
        }

        String qVol = vol.getQVol();

        // qVol is optional, so only a present value is bounded.
        if (qVol != null && !StringUtilsCustom.betweenInclusive(qVol, 1, 15)) {
            addError(13205, codigo);
        }

        List<TNFe.InfNFe.Transp.Vol.Lacres> lacres = vol.getLacres();
        
        if (lacres != null) {
            for (TNFe.InfNFe.Transp.Vol.Lacres lacre : lacres) {
                // Each bad seal adds its own 13206, so the same code can repeat.
                if (!StringUtilsCustom.between(lacre.getNLacre(), true, 1, 60)) {
                    addError(13206, codigo);
                }
            }
        }

        return errors.isEmpty();
    }
}
