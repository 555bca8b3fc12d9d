/*
 * Validates the pickup location of an NF-e. A null location passes. Otherwise it checks the UF,
 * then the CPF/CNPJ unless the UF is EX, then the lengths of the address fields. Codes are
 * recorded in the inherited errors collection, and the method returns true only when that
 * collection is empty.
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

@Component
public class RetiradaNfValidator extends AbstractValidator<TLocal> {

    private static final Logger logger = LoggerFactory.getLogger(RetiradaNfValidator.class);

    /**
     * Maps CpfCnpjValidator failures: FISICA to 7002, JURIDICA to 7001 and INVALIDO to 7000.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(7002, "", code);
                case JURIDICA:
                    return new ValidationError(7001, "", code);
                case INVALIDO:
                    return new ValidationError(7000, "", code);
                default:
                    return null;
            }
        }
    };

    @Override
    public boolean isValid(TLocal localRetirada) {
        if (ValidatorUtils.isNull(localRetirada)) {
            return true;
        }
        TUf uf = localRetirada.getUF();
        if (uf == null) {
            // A missing UF is recorded and processing continues. Because null is not EX, the
            // document checks below still run.
            addError(7008);
        }
        if (localRetirada.getUF() != TUf.EX) {
            String cpf = localRetirada.getCPF();
            String cnpj = localRetirada.getCNPJ();
            String cpfCnpj = null;
            // When both documents are empty, 512 and 540 are added and no document is validated.
            // When both are filled, the CNPJ is the one checked.
            if (StringUtilsCustom.isEmpty(cpf) && StringUtilsCustom.isEmpty(cnpj)) {
                addError(512);
                addError(540);
            } else if (StringUtilsCustom.hasText(cnpj)) {
                cpfCnpj = cnpj;
            } else if (StringUtilsCustom.hasText(cpf)) {
                cpfCnpj = cpf;
            }
            CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
            // The helper runs only when a document was chosen, and its errors are copied only on
            // failure.
            if (cpfCnpj != null && !cpfCnpjValidator.isValid(cpfCnpj)) {
                errors.addAll(cpfCnpjValidator.getErros());
            }
        }

        String ender = localRetirada.getXLgr();
        // The bounds are inclusive. The street and district need 2–60 characters and the number
        // needs 1–60.
        if (!StringUtilsCustom.betweenInclusive(ender, 2, 60)) {
            addError(7003);
        }

        String numero = localRetirada.getNro();
        if (!StringUtilsCustom.betweenInclusive(numero, 1, 60)) {
            addError(7004);
        }

        String bairro = localRetirada.getXBairro();
        if (!StringUtilsCustom.betweenInclusive(bairro, 2, 60)) {
            addError(7006);
        }

        String codMun = localRetirada.getCMun();
        // The municipality code must be exactly seven characters. A wrong code and a bad
        // municipality name both report 7012, so one location can add 7012 twice.
        if (StringUtilsCustom.length(codMun) != 7) {
            addError(7012);
        }

        String descMun = localRetirada.getXMun();
        if (!StringUtilsCustom.betweenInclusive(descMun, 2, 60)) {
            addError(7012);
        }
        String complemento = localRetirada.getXCpl();
        // The complement is optional and its length is checked only when it is non-empty.
        if (ValidatorUtils.notEmpty(complemento) && !StringUtilsCustom.betweenInclusive(complemento, 1, 60)) {
            addError(7005);
        }

        return getErros().isEmpty();
    }

}
