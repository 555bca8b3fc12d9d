/*
 * Validates the issuer block of a CT-e and adds codes in the 6000 range to the inherited error
 * list. isValid then reports whether that list is empty. Every check runs unconditionally and
 * reads the issuer address without a null test, so the address is required. The phone is read from
 * the address and is mandatory. Before it is checked, the state registration is normalized and
 * written back to emit.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.basic.TUfSemEx;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEndeEmi;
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
public class EmitenteCteValidator extends AbstractValidator<TCTe.InfCte.Emit> {

    /**
     * Only INVALIDO produces an error, code 6001. FISICA and JURIDICA map to null.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return null;
                case JURIDICA:
                    return null;
                case INVALIDO:
                    return new ValidationError(6001, "", code);
            }
            return null;
        }
    };

    @Override
    public boolean isValid(TCTe.InfCte.Emit emit) {
        validarCpfCnpj(emit);
        validarInscricaoEstadual(emit);
        validarNome(emit);
        validarNomeFantasia(emit);
        // Every address check below dereferences this value directly.
        TEndeEmi endereco = emit.getEnderEmit();
        validarLogradouro(endereco);
        validarComplemento(endereco);
        validarBairro(endereco);
        validarDadosMunicipio(emit, endereco);
        validarCEP(endereco);
        validarTelefone(endereco);

        return errors.isEmpty();
    }

    private void validarTelefone(TEndeEmi endereco) {
        String telefone = endereco.getFone();
        // A missing or blank phone adds 6019, the same code as a phone outside 6 to 14 characters.
        if (StringUtilsCustom.hasText(telefone)) {
            if (!StringUtilsCustom.betweenInclusive(telefone, 6, 14)) {
                addError(6019);
            }
        } else
            addError(6019);
    }

    private void validarCEP(TEndeEmi endereco) {
        String cep = endereco.getCEP();
        cep = StringUtilsCustom.removeNonNumber(cep);
        // Only the digits are measured, and an empty result passes. "01310-100" is accepted as
        // "01310100".
        if (cep.length() > 0 && cep.length() != 8) {
            addError(6016);
        }
    }

    private void validarDadosMunicipio(TCTe.InfCte.Emit emit, TEndeEmi endereco) {
        String codMun = endereco.getCMun();
        if (codMun == null) {
            codMun = "0";
        }

        // A missing UF is reported as 6010 before its name is read.
        TUfSemEx uf = emit.getEnderEmit().getUF();
        if (ValidatorUtils.isNull(uf) || !EnumUtils.isDefined(TUfSemEx.class, uf.toString())) {
            addError(6010);
            // Returning here skips the city lookup, so a bad UF reports only 6010 and never 6011
            // to 6014.
            return;
        }
        String siglaUf = uf.toString();

        // Unlike the recipient check, the city lookup runs whenever a UF is present.
        switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(codMun, -1), TUf.fromValue(siglaUf))) {
            // The city code is converted by NumberUtils.toLong with -1 as the fallback. Each
            // lookup outcome maps to 6011 to 6014, and any other outcome adds nothing.
            case SIGLA_UF_INVALIDO:
                addError(6011);
                break;
            case CODIGO_CIDADE_INVALIDO:
                addError(6012);
                break;
            case CIDADE_NAO_PERTENCE_ESTADO:
                addError(6013);
                break;
            case CODIGO_IBGE_INVALIDO:
                addError(6014);
                break;
        }
    }

    private void validarCpfCnpj(TCTe.InfCte.Emit emit) {
        // Only the CNPJ is read, with non-digits stripped; a CPF is never considered for the
        // issuer.
        String cpfCnpj = StringUtilsCustom.removeNonNumber(emit.getCNPJ());
        final CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarInscricaoEstadual(TCTe.InfCte.Emit emit) {
        String inscricaoEstadual = StringUtilsCustom.trim(emit.getIE());
        // Any value starting with "ISE" is checked as "ISENTO", for example "ISENTA", but the
        // stored IE is left unchanged. Any other value loses its non-digits and is stored back, so
        // "12.345-6" becomes "123456" on emit.
        if (inscricaoEstadual.startsWith("ISE")) {
            inscricaoEstadual = "ISENTO";
        } else {
            inscricaoEstadual = StringUtilsCustom.removeNonNumber(inscricaoEstadual);
            emit.setIE(inscricaoEstadual);
        }

        // After normalization, the value must be 0 to 14 digits or exactly ISENTO.
        if (!new RegexValidator("^[0-9]{0,14}$|^ISENTO$").isValid(inscricaoEstadual)) {
            addError(6003);
        }
    }

    private void validarNome(TCTe.InfCte.Emit emit) {
        if (!StringUtilsCustom.betweenInclusive(emit.getXNome(), 2, 60)) {
            addError(6004);
        }
    }

    private void validarNomeFantasia(TCTe.InfCte.Emit emit) {
        // The trade name is required here and must be 2 to 60 characters long.
        if (!StringUtilsCustom.betweenInclusive(emit.getXFant(), 2, 60)) {
            addError(6005);
        }
    }

    private void validarLogradouro(TEndeEmi endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXLgr(), 2, 255)) {
            addError(6006);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getNro(), 1, 60)) {
            addError(6007);
        }
    }

    private void validarComplemento(TEndeEmi endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXCpl(), 0, 60)) {
            addError(6008);
        }
    }

    private void validarBairro(TEndeEmi endereco) {
        // The neighbourhood must be 2 to 60 characters long.
        if (!StringUtilsCustom.betweenInclusive(endereco.getXBairro(), 2, 60)) {
            addError(6009);
        }
    }
}
