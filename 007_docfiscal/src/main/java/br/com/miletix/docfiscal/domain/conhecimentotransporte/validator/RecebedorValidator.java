/*
 * Checks the receiver block of a transport document and gathers numbered error codes in the
 * inherited errors list instead of stopping at the first failure. isValid runs the checks in a
 * fixed order over the receiver and its address. Each private method adds codes through addError,
 * except the CPF/CNPJ check, which copies the errors of a fresh CpfCnpjValidator. The result is
 * whether that list is empty. Codes lie in the 10000 range, plus 6016 for the postal code, and the
 * inscrição estadual check may write a normalized value back into the receiver.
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

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component
public class RecebedorValidator extends AbstractValidator<TCTe.InfCte.Receb> {

    /**
     * Maps the person type that CpfCnpjValidator rejected to this block's code, passing the given
     * code through: 10002 for FISICA, 10001 for JURIDICA and 10000 for INVALIDO. Any other value
     * yields null.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @SuppressWarnings("incomplete-switch")
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch(pessoaInvalida) {
                case FISICA:   return new ValidationError(10002, "", code);
                case JURIDICA: return new ValidationError(10001, "", code);
                case INVALIDO: return new ValidationError(10000, "", code);
            }
            return null;
        }
    };

    /**
     * Every check runs even after an earlier one fails, so one call reports all problems at once.
     * The address is read once and must not be null, since each address check calls its getters
     * directly.
     */
    @Override
    public boolean isValid(TCTe.InfCte.Receb receb) {
        validarCpfCnpj(receb);
        validarInscricaoEstadual(receb);
        validarNome(receb); // Nome (razão social ou nome)
        TEndereco endereco = receb.getEnderReceb();
        validarLogradouro(endereco);
        validarComplemento(endereco);
        validarBairro(endereco);
        validarDadosMunicipio(receb,endereco);
        validarCEP(endereco);
        validarTelefone(receb);
        return errors.isEmpty();
    }



    /**
     * The CNPJ is tried first and the CPF is read only when the CNPJ leaves no text, so a receiver
     * carrying both is judged by its CNPJ alone.
     */
    private void validarCpfCnpj(TCTe.InfCte.Receb receb) {
        String cpfCnpj = StringUtilsCustom.removeNonNumber(receb.getCNPJ());
        if (!StringUtilsCustom.hasText(cpfCnpj)) {
            cpfCnpj = StringUtilsCustom.removeNonNumber(receb.getCPF());
        }
        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarInscricaoEstadual(TCTe.InfCte.Receb receb) {
        // Uppercasing lets a lowercase "isento" match the ISE prefix. Only the numeric branch
        // writes back to the receiver; the exempt spelling is left as given.
        String inscricaoEstadual = StringUtilsCustom.trim(receb.getIE()).toUpperCase();
        if (inscricaoEstadual.startsWith("ISE")) { // ISE == ISENTO
            inscricaoEstadual = "ISENTO";
        } else {
            inscricaoEstadual = StringUtilsCustom.removeNonNumber(inscricaoEstadual);
            receb.setIE(inscricaoEstadual);
        }
        // Accepts up to 14 digits, an empty value included, or exactly ISENTO; a value of 15
        // digits gives 10003.
        if (!(new RegexValidator("^[0-9]{0,14}$|^ISENTO$").isValid(inscricaoEstadual))) {
            addError(10003);
        }
    }

    private void validarNome(TCTe.InfCte.Receb receb) {
        if (!StringUtilsCustom.betweenInclusive(receb.getXNome(), 2, 60)) {
            addError(10004);
        }
    }

    private void validarLogradouro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXLgr(), 2, 255)) {
            addError(10005);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getNro(), 1, 60)) {
            addError(10006);
        }
    }

    private void validarComplemento(TEndereco endereco) {
        // A minimum of 0 lets an empty complement through, so only text over 60 characters fails.
        if (!StringUtilsCustom.betweenInclusive(endereco.getXCpl(), 0, 60)) {
            addError(10007);
        }
    }

    private void validarBairro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXBairro(), 2, 60)) {
            addError(10008);
        }
    }

    private void validarCEP(TEndereco endereco) {
        String cep = endereco.getCEP();
        cep = StringUtilsCustom.removeNonNumber(cep);
        // An empty result counts as no CEP and is accepted. Otherwise exactly 8 characters are
        // needed, so a value left with 7 digits gives 6016.
        if (cep.length() > 0) {
            if (cep.length() != 8) {
                addError(6016);
            }
        }
    }

    private void validarDadosMunicipio(TCTe.InfCte.Receb receb, TEndereco endereco) {
        String codMun =endereco.getCMun();
        // Null becomes "0"; like non-numeric text, it is reported as an invalid city code.
        if (codMun == null) { //Se codigo do municipio for nulo , colocaremos zeros
            codMun = "0";
        }
        TUf siglaUf =receb.getEnderReceb().getUF();
        // The state must be present, a defined TUf name and not EX, so a foreign receiver address
        // is reported as 10009.
        if (ValidatorUtils.isNull(siglaUf) || !EnumUtils.isDefined(TUf.class, siglaUf.toString()) || TUf.fromValue(siglaUf.toString()) == TUf.EX) {
            addError(10009);
        }
        // The city name must have 2 to 60 characters, checked whatever the state and code.
        if(!StringUtilsCustom.betweenInclusive(endereco.getXMun(), 2, 60)){
            addError(10010);
        }
        // Sem UF nao ha como validar o codigo IBGE do municipio
        if (!ValidatorUtils.isNull(siglaUf)) {
            // Results not listed below add no error.
            switch(CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(codMun, -1), TUf.fromValue(siglaUf.toString()))){
                case SIGLA_UF_INVALIDO:
                    addError(10011);
                    break;
                case CODIGO_CIDADE_INVALIDO:
                    addError(10012);
                    break;
                case CIDADE_NAO_PERTENCE_ESTADO:
                    addError(10013);
                    break;
                case CODIGO_IBGE_INVALIDO:
                    addError(10014);
                    break;
            }
        }
        // A null or empty country name is accepted; otherwise it needs 2 to
        // 60 characters.
        if(endereco.getXPais() != null && (endereco.getXPais().length()) > 0) {
            if (endereco.getXPais().length() < 2 || endereco.getXPais().length() > 60
            ){
                addError(10017);
            }
        }

    }

    private void validarTelefone(TCTe.InfCte.Receb receb) {
        String telefone = receb.getFone();
        // The phone is mandatory: a blank value gives the same 10018 as a length outside the
        // bounds of 6 to 14.
        if (StringUtilsCustom.hasText(telefone)) {
            if(!StringUtilsCustom.betweenInclusive(telefone, 6, 14))
                addError(10018);
        } else {
            addError(10018);
        }
    }
}
