/*
 * Validates the shipper block of a CT-e and adds codes in the 9000 range to the inherited error
 * list. isValid reports whether that list is empty. Every check runs unconditionally on the
 * shipper address, so the address is required. The state registration is normalized and written
 * back the same way as for the issuer. The CPF is used as a fallback when the CNPJ has no digits.
 * The phone is mandatory, and any non-null CEP result that is not exactly 8 digits long is
 * rejected, including an empty one.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEndereco;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CidadeIBGEValidation;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CpfCnpjValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmitenteValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.RegexValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.TipoPessoaErrorGenerator;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.NumberUtils;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class ExpedidorValidator extends AbstractValidator<TCTe.InfCte.Exped> {

    /**
     * Maps the person type to shipper codes: FISICA gives 9002, JURIDICA 9001 and INVALIDO 9000.
     * Any other value yields null.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(9002, "", code);
                case JURIDICA:
                    return new ValidationError(9001, "", code);
                case INVALIDO:
                    return new ValidationError(9000, "", code);
            }
            return null;
        }
    };

    @Override
    public boolean isValid(TCTe.InfCte.Exped exped) {
        validarCpfCnpj(exped);
        validarInscricaoEstadual(exped);
        validarNome(exped);
        TEndereco endereco = exped.getEnderExped();
        // The address is dereferenced without a null test by each check from here on.
        validarLogradouro(endereco);
        validarComplemento(endereco);
        validarBairro(endereco);
        validarDadosMunicipio(exped, endereco);
        validarCEP(endereco);
        validarTelefone(exped);

        return errors.isEmpty();
    }

    private void validarCpfCnpj(TCTe.InfCte.Exped exped) {
        String cpfCnpj = StringUtilsCustom.removeNonNumber(exped.getCNPJ());
        // When the CNPJ leaves no digits, the CPF digits are checked instead. For example, a CNPJ
        // of "" with a CPF of "123.456.789-09" is checked as "12345678909".
        if (!StringUtilsCustom.hasText(cpfCnpj)) {
            cpfCnpj = StringUtilsCustom.removeNonNumber(exped.getCPF());
        }
        final CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarInscricaoEstadual(TCTe.InfCte.Exped exped) {
        String inscricaoEstadual = StringUtilsCustom.trim(exped.getIE());
        // "ISE..." values are checked as ISENTO without changing the stored IE. Other values have
        // their non-digits removed and are stored back on exped before the pattern check.
        if (inscricaoEstadual.startsWith("ISE")) {
            inscricaoEstadual = "ISENTO";
        } else {
            inscricaoEstadual = StringUtilsCustom.removeNonNumber(inscricaoEstadual);
            exped.setIE(inscricaoEstadual);
        }
        // The value must be 0 to 14 digits or exactly ISENTO; otherwise 9003 is added.
        if (!new RegexValidator("^[0-9]{0,14}$|^ISENTO$").isValid(inscricaoEstadual)) {
            addError(9003);
        }
    }

    private void validarNome(TCTe.InfCte.Exped exped) {
        if (!StringUtilsCustom.betweenInclusive(exped.getXNome(), 2, 60)) {
            addError(9004);
        }
    }

    private void validarLogradouro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXLgr(), 2, 255)) {
            addError(9005);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getNro(), 1, 60)) {
            addError(9006);
        }
    }

    private void validarComplemento(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXCpl(), 0, 60)) {
            addError(9007);
        }
    }

    private void validarBairro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXBairro(), 2, 60)) {
            addError(9008);
        }
    }

    private void validarCEP(TEndereco endereco) {
        String cep = endereco.getCEP();
        cep = StringUtilsCustom.removeNonNumber(cep);
        // Any non-null result of a length other than 8 adds 6016, and that includes an empty one.
        // For example, "" fails here but passes the issuer's CEP check. The code 6016 is shared
        // with the issuer's CEP error.
        if (cep != null && cep.length() != 8) {
            addError(6016);
        }
    }

    private void validarDadosMunicipio(TCTe.InfCte.Exped exped, TEndereco endereco) {
        String codMun = endereco.getCMun();
        if (codMun == null) {
            codMun = "0";
        }

        TUf siglaUf = exped.getEnderExped().getUF();
        // UF EX is rejected here together with a missing or unknown UF, and all three cases add
        // 9009.
        if (ValidatorUtils.isNull(siglaUf) || !EnumUtils.isDefined(TUf.class, siglaUf.toString())
            || TUf.fromValue(siglaUf.toString()) == TUf.EX) {
            addError(9009);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getXMun(), 2, 60)) {
            addError(9010);
        }

        // Only a null UF skips the lookup, so an EX UF can add a code from 9011 to 9014 as well as
        // 9009.
        if (ValidatorUtils.notNull(siglaUf)) {
            // NumberUtils.toLong receives -1 as the fallback for the city code. Any outcome
            // without a case adds nothing.
            switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(codMun, -1),
                    TUf.fromValue(siglaUf.toString()))) {
                case SIGLA_UF_INVALIDO:
                    addError(9011);
                    break;
                case CODIGO_CIDADE_INVALIDO:
                    addError(9012);
                    break;
                case CIDADE_NAO_PERTENCE_ESTADO:
                    addError(9013);
                    break;
                case CODIGO_IBGE_INVALIDO:
                    addError(9014);
                    break;
            }
        }
    }

    private void validarTelefone(TCTe.InfCte.Exped exped) {
        String telefone = exped.getFone();
        // A missing or blank phone adds 9018, the same code as a phone outside 6 to 14 characters.
        if (StringUtilsCustom.hasText(telefone)) {
            if (!StringUtilsCustom.betweenInclusive(telefone, 6, 14)) {
                addError(9018);
            }
        } else
            addError(9018);
    }
}
