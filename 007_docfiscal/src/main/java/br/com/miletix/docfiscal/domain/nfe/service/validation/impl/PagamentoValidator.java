/*
 * Checks each payment detail of the pag group: the tPag code must map to a known FormaPagamento,
 * the amount must fit a two-decimal money pattern, and indPag must be present. Errors accumulate
 * without a reset here, so the caller resets before calling isValid.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.FormatUtils;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PagamentoValidator extends AbstractValidator<TNFe.InfNFe.Pag> {

    @Override
    public boolean isValid(TNFe.InfNFe.Pag pag) {

        if(!CollectionUtils.isEmpty(pag.getDetPag())) {
            for (TNFe.InfNFe.Pag.DetPag formaPagamento : pag.getDetPag()) {

                DocfiscalEnums.FormaPagamento tfp;
                try {
                    // A non-numeric or null tPag makes parseInt throw. That exception, like any
                    // failure in the lookup, leaves tfp null and records 3002.
                    tfp = EnumUtils.getFromCodigo(DocfiscalEnums.FormaPagamento.values(), Integer.parseInt(formaPagamento.getTPag()));
                } catch (Exception e) {
                    tfp = null;
                }

                if (tfp == null) {
                    this.addError(3002);
                }

                // The amount is formatted to two decimals and then matched. The pattern accepts
                // zero, a value below one, or up to 13 integer digits with optional two decimals,
                // for example 12.50.
                String valorPagamento = FormatUtils.formatDouble(
                        formaPagamento.getVPag(), 2);
                RegexValidator validator1 = new RegexValidator(
                        "^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
                if (!validator1.isValid(valorPagamento)) {
                    this.addError(2999);
                }

                String indicadorPagamento = null;
                try {
                    indicadorPagamento = formaPagamento.getIndPag();
                } catch (Exception e) {
                    //Ignora pois ele não contém o Forma pagamento
                }

                if (indicadorPagamento == null) {
                    this.addError(2998);
                }
            }
        }

        return getErros().isEmpty();
    }
}
