/*
 * Validates the optional delivery location of an NF-e; a missing block is accepted. Otherwise it
 * checks the UF, the CPF/CNPJ for any UF other than EX, and the street, number, district,
 * municipality and complement. Errors go into the inherited list, and the result is true only when
 * that list is empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TLocal;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Regras de validação para local de entrega
 */
@Component
public class EntregaNfValidator extends AbstractValidator<TLocal> {
    private final static Logger logger = LoggerFactory.getLogger(EntregaNfValidator.class);
    /**
     * Delivery version of the error mapping: FISICA gives 6001, JURIDICA 6002 and INVALIDO 6000.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(6001, "", code);
                case JURIDICA:
                    return new ValidationError(6002, "", code);
                case INVALIDO:
                    return new ValidationError(6000, "", code);
            }
            return null;
        }
    };

    @Override
    public boolean isValid(TLocal localEntrega) {

        // The block is optional, so its absence is valid.
        if (ValidatorUtils.isNull(localEntrega)) {
            return true;
        }

        TUf uf = localEntrega.getUF();
        if (uf == null) {
            // A null UF records 6008 but does not stop the method; null is not EX, so the document
            // check below still runs.
            addError(6008);
        }

        if (localEntrega.getUF() != TUf.EX) {


            String cpf = localEntrega.getCPF();
            String cnpj = localEntrega.getCNPJ();

            String cpfCnpj = null;

            // With neither document present, both 514 and 541 are recorded and cpfCnpj stays null,
            // which skips the validator below.
            if (StringUtilsCustom.isEmpty(cpf) && StringUtilsCustom.isEmpty(cnpj)) {
                addError(514);
                addError(541);
            } else {
                // The CNPJ wins when both are present, and the raw value is passed without
                // removeNonNumber.
                if (StringUtilsCustom.hasText(cnpj)) {
                    cpfCnpj = cnpj;
                } else if (StringUtilsCustom.hasText(cpf)) {
                    cpfCnpj = cpf;
                }
            }

            CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
            if (!(cpfCnpj == null || cpfCnpjValidator.isValid(cpfCnpj))) {
                errors.addAll(cpfCnpjValidator.getErros());
            }
        }

        String ender = localEntrega.getXLgr();
        if (!StringUtilsCustom.betweenInclusive(ender, 2, 60)) {
            addError(6003);
        }

        String numero = localEntrega.getNro();
        if (!StringUtilsCustom.betweenInclusive(numero, 1, 60)) {
            addError(6004);
        }

        String bairro = localEntrega.getXBairro();
        if (!StringUtilsCustom.betweenInclusive(bairro, 2, 60)) {
            addError(6006);
        }

        String codMun = localEntrega.getCMun();
        // The municipality code must be exactly 7 characters; it is not looked up against the UF
        // here.
        if (StringUtilsCustom.length(codMun) != 7) {
            addError(6012);
        }

        String descMun = localEntrega.getXMun();
        if (!StringUtilsCustom.betweenInclusive(descMun, 2, 60)) {
            addError(6012); //mesmo código de erro usado para codMun.
        }

        String complemento = localEntrega.getXCpl();
        // The complement is checked only when not empty, and then must be 1 to 60 characters, else
        // 7014.
        if(ValidatorUtils.notEmpty(complemento)) {
            if (!StringUtilsCustom.betweenInclusive(complemento, 1, 60)) {
                addError(7014);
            }
        }

        return getErros().isEmpty();
    }
}
