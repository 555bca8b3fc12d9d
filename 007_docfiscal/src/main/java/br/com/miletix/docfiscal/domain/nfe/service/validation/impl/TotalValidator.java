/*
 * Checks the NF-e totals. A missing total or ICMS total block always gives 8001. For notes whose
 * purpose is NORMAL, a vNF that is not numeric or is not positive also gives 8001.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.utils.validator.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class TotalValidator extends AbstractValidator<TNFe.InfNFe> {

    @Override
    public boolean isValid(TNFe.InfNFe infNfe) {
        String finalidade = infNfe.getIde().getFinNFe();
        TNFe.InfNFe.Total tot = infNfe.getTotal();

        // finNFe is compared with the NORMAL code string, ignoring case. For example, vNF "0.00"
        // fails on a normal note but passes for any other purpose.
        boolean notaNormal = DocfiscalEnums.TipoFinalidadeEmissao.NORMAL.getCodigoStr().equalsIgnoreCase(finalidade);

        if (tot == null || tot.getICMSTot() == null) {
            addError(8001);
        } else {
            String vNF = tot.getICMSTot().getVNF();
            if (notaNormal && (!ValidatorUtils.isNumber(vNF) || Double.parseDouble(vNF) <= 0)) {
                addError(8001);
            }
        }

        return getErros().isEmpty();
    }

}
