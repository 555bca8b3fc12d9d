/*
 * Validates the transport vehicle: the plate format, that plate and UF come as a pair, and the
 * RNTC length, using codes 13100 to 13102. A null vehicle passes. Callers must use the overload
 * that takes an index, because the single-argument isValid always throws.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TVeiculo;
import br.com.miletix.docfiscal.domain.nfe.service.validation.VeiculoRegex;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class VeiculoTransporteValidator extends AbstractValidator<TVeiculo> implements VeiculoRegex {

    public boolean isValid(TVeiculo veic, long codigo) {
        if (veic == null) {
            return true;
        }
        String placa = veic.getPlaca();
        TUf uf = veic.getUF();
        boolean existePlaca = StringUtilsCustom.hasText(placa);
        boolean existeUf = ValidatorUtils.notNull(uf);
        // The plate may be 2–3 uppercase letters plus 4 digits, 3–4 letters plus 3 digits, or 7
        // uppercase alphanumerics. "ABC1234" passes and "abc1234" gives 13100.
        if (placa != null && !placa.matches("[A-Z]{2,3}[0-9]{4}|[A-Z]{3,4}[0-9]{3}|[A-Z0-9]{7}")) {
            addError(13100);
        }
        // This block runs when exactly one of plate and UF is present. A plate that fails the
        // format is also cleared on the input. For example, plate "AB12" with no UF gets 13100
        // above, is set to null, and then adds 13101.
        if ((existePlaca && !existeUf) || (!existePlaca && existeUf)) {
            if (placa != null && !new RegexValidator("[A-Z]{2,3}[0-9]{4}|[A-Z]{3,4}[0-9]{3}|[A-Z0-9]{7}").isValid(placa)) {
                veic.setPlaca(null);
            }
            if (uf == null) {
                addError(13101);
            }
            if (!StringUtilsCustom.hasText(placa)) {
                addError(13100);
            }
        }

        // The RNTC is optional and is limited to 20 characters when present.
        if (StringUtilsCustom.hasText(veic.getRNTC()) && !StringUtilsCustom.between(veic.getRNTC(), true, 1, 20)) {
            addError(13102);
        }

        return getErros().isEmpty();
    }

    @Override
    public boolean isValid(TVeiculo object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

}
