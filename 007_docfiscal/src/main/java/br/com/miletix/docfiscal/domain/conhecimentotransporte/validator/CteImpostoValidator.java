/*
 * Requires the CT-e tax block to hold an ICMS group with at least one of its variants set, and
 * reports error 13017 otherwise.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;

import org.springframework.stereotype.Component;

@Component
public class CteImpostoValidator extends AbstractValidator<TCTe.InfCte.Imp> {

    @Override
    public boolean isValid(TCTe.InfCte.Imp imp) {
        // Does not reset itself, so callers reset before each use, as the parent validator does.
        validarICMS(imp);
        return errors.isEmpty();
    }

    private void validarICMS(TCTe.InfCte.Imp imp) {
        if (imp != null && imp.getICMS() != null) {
            // For example, an ICMS with only ICMSSN set passes, while an ICMS with every variant
            // null adds 13017.
            if (imp.getICMS().getICMS00() == null
                    && imp.getICMS().getICMS20() == null
                    && imp.getICMS().getICMS45() == null
                    && imp.getICMS().getICMS60() == null
                    && imp.getICMS().getICMS90() == null
                    && imp.getICMS().getICMSOutraUF() == null
                    && imp.getICMS().getICMSSN() == null) {
                addError(13017);
            }
        } else {
            // A missing tax block or ICMS element gets the same 13017 as an empty ICMS.
            addError(13017);
        }
    }
}
