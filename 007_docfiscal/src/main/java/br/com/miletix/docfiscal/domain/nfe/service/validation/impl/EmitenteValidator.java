/*
 * Validates the issuer block of an NF-e and holds the TipoPessoa enum that the CPF/CNPJ error
 * generators in this package switch on. isValid checks the CNPJ, name and address fields, and
 * returns early when the UF is not domestic. It then checks the municipality through
 * CidadeIBGEValidation, plus CEP, IE, IE-ST, CNAE and CRT, adding codes 4000 to 4019 to the
 * inherited errors list. A blank or out-of-range phone is cleared on the object rather than
 * reported.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class EmitenteValidator extends AbstractValidator<TNFe.InfNFe.Emit> implements NfeCommonsRegex {

    /**
     * CRT codes 1 to 3; implementing HasCodigo lets EnumUtils.getFromCodigo find a constant by its
     * number.
     */
    public enum TipoCrt implements HasCodigo {
        SIMPLES_NACIONAL(1), SIMPLES_NACIONA_EXCESSO(2), REGIME_NORMAL(3);

        private final int codigo;

        TipoCrt(int codigo) {
            this.codigo = codigo;
        }

        @Override
        public int getCodigo() {
            return codigo;
        }
    }

    /**
     * Issuer version of the error mapping: FISICA gives 4001, JURIDICA 4002 and INVALIDO 4000.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(4001, "", code);
                case JURIDICA:
                    return new ValidationError(4002, "", code);
                case INVALIDO:
                    return new ValidationError(4000, "", code);
            }

            return null;
        }
    };

    @Override
    public boolean isValid(TNFe.InfNFe.Emit emit) {
        // Only the CNPJ field is read here, with no CPF fallback as in the recipient check.
        String cpfCnpj = StringUtilsCustom.removeNonNumber(emit.getCNPJ());
        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }

        if (!StringUtilsCustom.betweenInclusive(emit.getXNome(), 2, 60)) {
            addError(4003);
        }

        // A minimum of 0 lets the trade name, and the complement below, be empty while still
        // capping length at 60.
        if (!StringUtilsCustom.betweenInclusive(emit.getXFant(), 0, 60)) {
            addError(4004);
        }

        String xLgr = emit.getEnderEmit().getXLgr();
        if (!StringUtilsCustom.betweenInclusive(xLgr, 2, 60)) {
            addError(4005);
        }

        if (!StringUtilsCustom.betweenInclusive(emit.getEnderEmit().getNro(), 1, 60)) {
            addError(4006);
        }

        if (!StringUtilsCustom.betweenInclusive(emit.getEnderEmit().getXCpl(), 0, 60)) {
            addError(4007);
        }

        if (!StringUtilsCustom.betweenInclusive(emit.getEnderEmit().getXBairro(), 1, 60)) {
            addError(4008);
        }

        String siglaUf = emit.getEnderEmit().getUF().toString();
        // An unknown UF or the foreign UF EX returns false at once and skips every check below,
        // because the municipality lookup needs a domestic UF.
        if (!EnumUtils.isDefined(TUf.class, siglaUf) || TUf.fromValue(siglaUf) == TUf.EX) {
            addError(4009);
            return false;
        }

        if (!StringUtilsCustom.betweenInclusive(emit.getEnderEmit().getXMun(), 2, 60)) {
            addError(4010);
        }

        String codMun = emit.getEnderEmit().getCMun();
        // An empty code becomes 0, so Long.parseLong receives a number and the IBGE lookup
        // classifies it.
        if (StringUtilsCustom.isEmpty(codMun)) {
            codMun = "0";
        }

        switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(Long.parseLong(codMun), TUf.fromValue(siglaUf))) {
            case SIGLA_UF_INVALIDO:
                addError(4011);
                break;
            case CODIGO_CIDADE_INVALIDO:
                addError(4012);
                break;
            case CIDADE_NAO_PERTENCE_ESTADO:
                addError(4013);
                break;
            case CODIGO_IBGE_INVALIDO:
                addError(4014);
                break;
        }

        String cep = emit.getEnderEmit().getCEP();
        cep = StringUtilsCustom.removeNonNumber(cep);

        // An empty cleaned CEP is accepted; any other length than 8 records 4015.
        if (cep.length() > 0) {
            if (cep.length() != 8) {
                addError(4015);
            }
        }
        String telefone = emit.getEnderEmit().getFone();
        if (StringUtilsCustom.hasText(telefone)) {
            if (!StringUtilsCustom.betweenInclusive(telefone, 6, 14)) {
                emit.getEnderEmit().setFone(null);
            }
        } else {
            emit.getEnderEmit().setFone(null);
        }

        String inscricaoEstadual = emit.getIE();
        if (!new RegexValidator("ISENTO|[0-9]{2,14}").isValidNotNull(inscricaoEstadual)) {
            addError(4016);
        }

        String inscricaoSt = emit.getIEST();
        // IE-ST is optional, and only its length of 2 to 14 characters is checked.
        if (!StringUtilsCustom.isEmpty(inscricaoSt)) {
            if (!StringUtilsCustom.betweenInclusive(inscricaoSt, 2, 14)) {
                addError(4017);
            }
        }

        String inscricaoMunicipal = emit.getIM();
        String cnae = emit.getCNAE();
        // 4018 applies only when a municipal registration has text and a CNAE is present with a
        // length other than 7; a missing CNAE passes.
        if (StringUtilsCustom.hasText(inscricaoMunicipal)
                && cnae != null && cnae.length() != 7) {

            addError(4018);
        }

        String crt = emit.getCRT();
        TipoCrt tipoCrt;
        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text, which is
            // caught below. A number with no matching constant, such as 4, comes back null from
            // getFromCodigo.
            tipoCrt = EnumUtils.getFromCodigo(TipoCrt.values(), Integer.parseInt(crt));
        } catch (NumberFormatException e) {
            tipoCrt = null;
        }
        // codigo de CRT desconhecido tambem e invalido
        if (tipoCrt == null || !EnumUtils.isDefined(TipoCrt.class, tipoCrt.toString())) {
            addError(4019);
        }


        // True only when the copied CNPJ errors and all codes above left the list empty.
        return errors.isEmpty();
    }


    public enum TipoPessoa {
        INVALIDO, FISICA, JURIDICA;


        /**
         * Classifies by length only: 11 characters gives FISICA, 14 gives JURIDICA, and any other
         * length or an empty value gives INVALIDO. For example, 12345678901 gives FISICA; the
         * digits themselves are not checked here.
         */
        public static TipoPessoa getByString(String cpfCnpj) {
            if (!ValidatorUtils.notEmpty(cpfCnpj)) {
                return INVALIDO;
            }

            //testando padrão CPF / CNPJ
            int lenth = cpfCnpj.length();
            switch (lenth) {
                case 11:
                    return FISICA;
                case 14:
                    return JURIDICA;
                default:
                    return INVALIDO;
            }
        }
    }
}
