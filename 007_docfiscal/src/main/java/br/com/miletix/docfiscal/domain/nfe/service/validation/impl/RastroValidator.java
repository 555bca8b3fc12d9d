/*
 * Checks one traceability entry. When a lot number is given, it must be 1 to 20 characters, a
 * quantity must be present, and both the manufacture and expiry dates must be valid. Each failure
 * carries the item identifier.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.springframework.stereotype.Component;

@Component
public class RastroValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.Rastro> {

    public boolean isValid(TNFe.InfNFe.Det.Prod.Rastro rastro, long codigo) {

        // A null entry is accepted without adding any errors.
        if (rastro == null) {
            return true;
        }

        String numLote = rastro.getNLote();
        // An empty lot number skips all four checks, including the dates.
        if (!StringUtilsCustom.isEmpty(numLote)) {
            // Valida Número do lote
            if (numLote == null || !StringUtilsCustom.between(numLote, true, 1, 20) || numLote.isEmpty()) {
                this.addError(15100, codigo);
            }
            // Valida quantidade do produto no lote
            String quantidade = rastro.getQLote();
            if (!StringUtilsCustom.hasText(quantidade)) {
                this.addError(15101, codigo);
            }
            // Valida data de fabricacao
            String dataFabricacao = rastro.getDFab();
            if (!new DateValidator().isValidNotNull(dataFabricacao)) {
                this.addError(15102, codigo);
            }
            // Valida data de validade
            String dataValidade = rastro.getDVal();
            if (!new DateValidator().isValidNotNull(dataValidade)) {
                this.addError(15103, codigo);
            }
        }

        // ProdutoValidator resets once and then calls this for each entry, so the result reflects
        // every entry checked so far.
        return this.getErros().isEmpty();
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Prod.Rastro object) {
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }
}
