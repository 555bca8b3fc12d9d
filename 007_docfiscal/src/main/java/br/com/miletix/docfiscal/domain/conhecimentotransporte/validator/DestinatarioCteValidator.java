/*
 * Validates the recipient block of a CT-e and records each problem as a numbered error in the
 * inherited error list. isValid always runs the state registration, name, phone and SUFRAMA
 * checks. The address checks run only when an address exists, and the CPF/CNPJ check runs only
 * when that address has a UF other than EX. Length rules come from
 * StringUtilsCustom.betweenInclusive with inclusive bounds. The CEP is checked twice with
 * different codes, so one CEP can add both 6016 and 11015. The phone check can also change the
 * input, because it sets an empty phone to null.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEndReEnt;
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
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component
public class DestinatarioCteValidator extends AbstractValidator<TCTe.InfCte.Dest> {
    /**
     * Maps the person type that CpfCnpjValidator reports to recipient codes: FISICA gives 11002,
     * JURIDICA 11001 and INVALIDO 11000. The validator's own code is passed through as the third
     * argument, and any other value yields null.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(11002, "", code);
                case JURIDICA:
                    return new ValidationError(11001, "", code);
                case INVALIDO:
                    return new ValidationError(11000, "", code);
                default:
                    return null;
            }
        }
    };

    private final TipoPessoaErrorGenerator errorGeneratorLocEnt = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(11022, "", code);
                case JURIDICA:
                    return new ValidationError(11021, "", code);
                case INVALIDO:
                    return new ValidationError(11020, "", code);
                default:
                    return null;
            }
        }
    };

    @Override
    public boolean isValid(TCTe.InfCte.Dest dest) {
        // No check returns early, so a single call collects every failing rule at once.
        validarInscricaoEstadual(dest);
        validarNome(dest);
        TEndereco endereco = dest.getEnderDest();
        if (endereco != null) {
            validarLogradouro(endereco);
            validarComplemento(endereco);
            validarBairro(endereco);
            validarDadosMunicipio(dest, endereco);
            validarCEP(endereco);
        }
        validarTelefone(dest);
        // The CPF/CNPJ check needs an address whose UF is present and is not EX. A missing
        // address, a missing UF or UF EX skips the check entirely.
        if (dest.getEnderDest() != null && dest.getEnderDest().getUF() != null
                && dest.getEnderDest().getUF().getIbgeCode() != TUf.EX.getIbgeCode()) {
            validarCpfCnpj(dest);
        }
        validarInscricaoSUFRAMA(dest);
        if (endereco != null) {
            validarCep(endereco);
            validarNomePais(endereco);
        }

        // Validity is whether the inherited list is empty, so an error added to that list before
        // this call also makes the result false.
        return errors.isEmpty();
    }

    private void validarCpfCnpj(TCTe.InfCte.Dest dest) {
        // The CNPJ is used whenever it is non-null, even if it is empty, and the CPF is used only
        // when the CNPJ is null. Non-digits are stripped, so "12.345.678/0001-90" becomes
        // "12345678000190".
        String cpfCnpj = StringUtilsCustom.removeNonNumber((dest.getCNPJ() == null ? dest.getCPF() : dest.getCNPJ()));
        final CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (dest.getEnderDest() != null && dest.getEnderDest().getUF() != null
                && dest.getEnderDest().getUF().getIbgeCode() == TUf.EX.getIbgeCode()
                && !"00000000000000".equals(dest.getCNPJ())) {
            errors.add(new ValidationError(11000, "", 0l));
        } else if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarInscricaoEstadual(TCTe.InfCte.Dest dest) {
        String inscricaoEstadual = StringUtilsCustom.trim(dest.getIE());
        // The value is trimmed but not normalized here, so "12.345" fails with 11003. "12345", an
        // empty value and "ISENTO" pass. The pattern allows 0 to 14 digits or exactly ISENTO.
        if (!new RegexValidator("^[0-9]{0,14}$|^ISENTO$").isValid(inscricaoEstadual)) {
            addError(11003);
        }
    }

    private void validarNome(TCTe.InfCte.Dest dest) {
        // The name must be 2 to 60 characters long, both ends included.
        if (!StringUtilsCustom.betweenInclusive(dest.getXNome(), 2, 60)) {
            addError(11004);
        }
    }

    private void validarLogradouro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXLgr(), 2, 255)) {
            addError(11005);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getNro(), 1, 60)) {
            addError(11006);
        }
    }

    private void validarComplemento(TEndereco endereco) {
        // A minimum of 0 lets an empty complement pass; only a complement longer than 60
        // characters adds 11007.
        if (!StringUtilsCustom.betweenInclusive(endereco.getXCpl(), 0, 60)) {
            addError(11007);
        }
    }

    private void validarBairro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXBairro(), 1, 60)) {
            addError(11008);
        }
    }

    private void validarCEP(TEndereco endereco) {
        String cep = endereco.getCEP();
        cep = StringUtilsCustom.removeNonNumber(cep);
        // Only digits are counted, and an empty result is accepted. For example, "01310-100"
        // becomes "01310100" and passes, while "1310-10" leaves 6 digits and adds 6016.
        if (cep.length() > 0 && cep.length() != 8) {
            addError(6016);
        }
    }

    private void validarDadosMunicipio(TCTe.InfCte.Dest dest, TEndereco endereco) {
        String codMun = endereco.getCMun();
        if (codMun == null) {
            codMun = "0";
        }

        // isValid calls this method only with dest.getEnderDest(), so this is the same address as
        // endereco.
        TUf uf = dest.getEnderDest().getUF();
        // A missing or unknown UF adds 11009 but does not stop the method, so the city name is
        // still checked.
        if (ValidatorUtils.isNull(uf) || !EnumUtils.isDefined(TUf.class, uf.toString())) {
            addError(11009);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getXMun(), 2, 60)) {
            addError(11010);
        }

        // The lookup runs only when a UF is present. A null city code was replaced by "0" above,
        // so the lookup receives 0.
        if (ValidatorUtils.notNull(uf)) {
            // BigDecimal accepts a decimal string and longValue drops the fraction, so "123.9" is
            // checked as 123. Non-numeric text is reported as an invalid city code.
            long codigoCidade;
            try {
                codigoCidade = new BigDecimal(codMun).longValue();
            } catch (NumberFormatException e) {
                addError(11012);
                return;
            }
            // Each lookup outcome maps to one code, 11011 to 11014; any other outcome adds
            // nothing.
            switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(codigoCidade,
                    TUf.fromValue(uf.toString()))) {
                case SIGLA_UF_INVALIDO:
                    addError(11011);
                    break;
                case CODIGO_CIDADE_INVALIDO:
                    addError(11012);
                    break;
                case CIDADE_NAO_PERTENCE_ESTADO:
                    addError(11013);
                    break;
                case CODIGO_IBGE_INVALIDO:
                    addError(11014);
                    break;
            }
        }
    }

    private void validarCep(TEndereco end) {
        // This check uses the raw length, so punctuation counts. "01310-100" has length 9 and adds
        // 11015, even though validarCEP accepted its 8 digits.
        if (StringUtilsCustom.length(end.getCEP()) > 0 && StringUtilsCustom.length(end.getCEP()) != 8) {
            addError(11015);
        }
    }

    private void validarNomePais(TEndereco end) {
        if (!StringUtilsCustom.betweenInclusive(end.getXPais(), 2, 60)) {
            addError(11017);
        }
    }

    private void validarTelefone(TCTe.InfCte.Dest dest) {
        String telefone = dest.getFone();
        // The phone is optional. A non-empty phone must be 6 to 14 characters long, and an empty
        // one is set to null on dest.
        if (ValidatorUtils.notEmpty(telefone)) {
            if (!StringUtilsCustom.betweenInclusive(telefone, 6, 14)) {
                addError(11018);
            }
        } else
            dest.setFone(null);
    }

    private void validarInscricaoSUFRAMA(TCTe.InfCte.Dest dest) {
        // The SUFRAMA registration is optional; when present, it must be exactly 8 or 9 characters
        // long.
        if (ValidatorUtils.notEmpty(dest.getISUF()) && (dest.getISUF().length() < 8 || dest.getISUF().length() > 9)) {
            addError(11019);
        }
    }

    private void validarCpfCnpjLocEnt(TEndReEnt endReEnt) {
        final CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGeneratorLocEnt);
        if (!cpfCnpjValidator.isValid(endReEnt.getCNPJ()) && !cpfCnpjValidator.isValid(endReEnt.getCPF())) {
            errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarNomeLocEnt(TEndReEnt endReEnt) {
        if (!StringUtilsCustom.betweenInclusive(endReEnt.getXNome(), 2, 60)) {
            addError(11023);
        }
    }

    private void validarLogradouroLocEnt(TEndReEnt endReEnt) {
        if (!StringUtilsCustom.betweenInclusive(endReEnt.getXLgr(), 2, 255)) {
            addError(11024);
        }
        if (!StringUtilsCustom.betweenInclusive(endReEnt.getNro(), 1, 60)) {
            addError(11025);
        }
    }

    private void validarComplementoLocEnt(TEndReEnt endReEnt) {
        if (!StringUtilsCustom.betweenInclusive(endReEnt.getXCpl(), 0, 60)) {
            addError(11026);
        }
    }

    private void validarBairroLocEnt(TEndReEnt endReEnt) {
        if (!StringUtilsCustom.betweenInclusive(endReEnt.getXBairro(), 1, 60)) {
            addError(11027);
        }
    }

    private void validarDadosMunicipioLocEnt(TEndReEnt endReEnt) {
        String codMun = endReEnt.getCMun();
        if (codMun == null) {
            codMun = "0";
        }

        final int siglaUf = endReEnt.getUF().getIbgeCode();
        if (ValidatorUtils.isNull(siglaUf) || TUf.getByCode(siglaUf) == TUf.EX) {
            addError(11028);
        }
        if (!StringUtilsCustom.betweenInclusive(endReEnt.getXMun(), 2, 60)) {
            addError(11029);
        }
        if (ValidatorUtils.notNull(siglaUf)) {
            switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(Long.parseLong(codMun), TUf.getByCode(siglaUf))) {
                case SIGLA_UF_INVALIDO:
                    addError(11030);
                    break;
                case CODIGO_CIDADE_INVALIDO:
                    addError(11031);
                    break;
                case CIDADE_NAO_PERTENCE_ESTADO:
                    addError(11032);
                    break;
                case CODIGO_IBGE_INVALIDO:
                    addError(11033);
                    break;
            }
        }
    }
}
