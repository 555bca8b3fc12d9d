/*
 * Checks the CT-e service amount block. A null block adds 12000 and stops, so the result is false.
 * Otherwise the total amount and the received amount must each match a plain decimal format.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.RegexValidator;

import org.springframework.stereotype.Component;

@Component
public class PrestacaoServicoValidator extends AbstractValidator<TCTe.InfCte.VPrest> {

    @Override
    public boolean isValid(TCTe.InfCte.VPrest prest) {
        if (null == prest) {
            addError(12000);
            return errors.isEmpty();
        }
        // The pattern accepts "0", "0." followed by two digits, or a nonzero leading digit with up
        // to 12 more digits and an optional two-digit fraction. "1500.00" passes, while "01",
        // "1500.5" and "1,500.00" fail.
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$")
                .isValidNotNull(prest.getVTPrest())) {
            addError(12000);
        }
        // The received amount uses the same format, and a failure adds 12001.
        if (!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$")
                .isValidNotNull(prest.getVRec())) {
            addError(12001);
        }

        return errors.isEmpty();
    }
}
