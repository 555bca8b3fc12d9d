/*
 * Checks the sender block of a transport document with the same flow as the receiver checks.
 * isValid runs each field check in a fixed order, codes in the 7000 range pile up in the inherited
 * errors list, and the call returns whether that list is empty. Unlike the receiver, it also
 * requires a trade name and skips the CPF/CNPJ check when the sender's state is EX. It stops the
 * city check early when the state cannot be parsed, and always writes the normalized inscrição
 * estadual back.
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
public class RemetenteValidator extends AbstractValidator<TCTe.InfCte.Rem> {

    /**
     * Maps the rejected person type to sender codes 7002 for FISICA, 7001 for JURIDICA and 7000
     * for INVALIDO; any other value returns null.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {

        @SuppressWarnings("incomplete-switch")
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch(pessoaInvalida) {
                case FISICA:   return new ValidationError(7002, "", code);
                case JURIDICA: return new ValidationError(7001, "", code);
                case INVALIDO: return new ValidationError(7000, "", code);
            }
            return null;
        }
    };

    /**
     * Checks are not short-circuited, so a bad document collects every applicable code.
     * getEnderReme must be non-null because the address checks call its getters directly.
     */
    @Override
    public boolean isValid(TCTe.InfCte.Rem rem) {
        validarCpfCnpj(rem);
        validarInscricaoEstadual(rem);
        validarNome(rem); // Nome (razão social ou nome)
        validarNomeFantasia(rem); // Nome fantasia
        TEndereco endereco = rem.getEnderReme();
        validarLogradouro(endereco);
        validarComplemento(endereco);
        validarBairro(endereco);
        validarDadosMunicipio(rem,endereco);
        validarCEP(endereco);
        validarTelefone(rem);
        return errors.isEmpty();
    }



    private void validarCpfCnpj(TCTe.InfCte.Rem rem) {
        // A sender whose state is EX gets no CPF or CNPJ check and no error from this step.
        if(ufRementeExterior(rem)) return;
        // The CNPJ is used first; the CPF is read only when the CNPJ leaves no text.
        String cpfCnpj = StringUtilsCustom.removeNonNumber(rem.getCNPJ());
        if (!StringUtilsCustom.hasText(cpfCnpj)) {
            cpfCnpj = StringUtilsCustom.removeNonNumber(rem.getCPF());
        }
        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
        if (!cpfCnpjValidator.isValid(cpfCnpj)) {
            errors.addAll(cpfCnpjValidator.getErros());
        }
    }

    private void validarInscricaoEstadual(TCTe.InfCte.Rem rem) {
        // The value is not uppercased here, so only an uppercase ISE prefix maps to ISENTO.
        String inscricaoEstadual = StringUtilsCustom.trim(rem.getIE());
        if (inscricaoEstadual.startsWith("ISE")) { // ISE == ISENTO
            inscricaoEstadual = "ISENTO";
        } else {
            inscricaoEstadual = StringUtilsCustom.removeNonNumber(inscricaoEstadual);
        }
        // Both the ISENTO form and the digit form replace the sender's original value, so the
        // object leaves validation changed.
        rem.setIE(inscricaoEstadual);
        // Up to 14 digits, none included, or exactly ISENTO pass; anything else gives 7003.
        if (!(new RegexValidator("^[0-9]{0,14}$|^ISENTO$").isValid(inscricaoEstadual))) {
            addError(7003);
        }
    }

    private void validarNome(TCTe.InfCte.Rem rem) {
        if (!StringUtilsCustom.betweenInclusive(rem.getXNome(), 2, 60)) {
            addError(7004);
        }
    }

    /**
     * The trade name follows the same 2 to 60 rule as the name, under its own code 7005.
     */
    private void validarNomeFantasia(TCTe.InfCte.Rem rem) {
        if (!StringUtilsCustom.betweenInclusive(rem.getXFant(), 2, 60)) {
            addError(7005);
        }
    }

    private void validarLogradouro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXLgr(), 2, 255)) {
            addError(7006);
        }
        if (!StringUtilsCustom.betweenInclusive(endereco.getNro(), 1, 60)) {
            addError(7007);
        }
    }

    private void validarComplemento(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXCpl(), 0, 60)) {
            addError(7008);
        }
    }

    private void validarBairro(TEndereco endereco) {
        if (!StringUtilsCustom.betweenInclusive(endereco.getXBairro(), 2, 60)) {
            addError(7009);
        }
    }

    /**
     * Returns true only when the state parses to EX. Any exception while reading it, such as a
     * missing address or state, returns false, so the CPF/CNPJ check then runs.
     */
    private boolean ufRementeExterior(TCTe.InfCte.Rem rem){
        TUf siglaUf =null;
        try {
            siglaUf = TUf.fromValue(rem.getEnderReme().getUF().toString());
            return (TUf.fromValue(siglaUf.toString()) == TUf.EX);
        } catch (Exception e) {
            return false;
        }

    }

    private void validarDadosMunicipio(TCTe.InfCte.Rem rem, TEndereco endereco) {
        String codMun =endereco.getCMun();
        if (codMun == null) { //Se codigo do municipio for nulo , colocaremos zeros
            codMun = "0";
        }
      // A blank city name gives 7011, just as a name outside 2 to 60 characters does.
      if(StringUtilsCustom.hasText(endereco.getXMun())) {
            if (!StringUtilsCustom.betweenInclusive(endereco.getXMun(), 2, 60)) {
                addError(7011);
            }
      } else{
          addError(7011);
      }
        TUf siglaUf =null;
        // EX passes this check, unlike in the receiver. A state that fails to parse gives 7010 and
        // returns, so the IBGE code is never checked without a state.
        try {
             siglaUf = TUf.fromValue(rem.getEnderReme().getUF().toString());
            if (ValidatorUtils.isNull(siglaUf) || !EnumUtils.isDefined(TUf.class, siglaUf.toString())) {
                addError(7010);
            }

        } catch (Exception e) {
            addError(7010);
            return;
        }


        // Null, already replaced by "0", and non-numeric text give an invalid city code. Results
        // not listed add no error.
        switch(CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(codMun, -1), TUf.fromValue(siglaUf.toString()))){
            case SIGLA_UF_INVALIDO:
                addError(7012);
                break;
            case CODIGO_CIDADE_INVALIDO:
                addError(7013);
                break;
            case CIDADE_NAO_PERTENCE_ESTADO:
                addError(7014);
                break;
            case CODIGO_IBGE_INVALIDO:
                addError(7015);
                break;
        }
    }

    private void validarTelefone(TCTe.InfCte.Rem rem) {
        String telefone = rem.getFone();
        // The phone is mandatory: both a blank value and a length outside 6 to 14 give 7020.
        if (StringUtilsCustom.hasText(telefone)) {
            if(!StringUtilsCustom.betweenInclusive(telefone, 6, 14))
                addError(7020);
        } else {
            addError(7020);
        }
    }

    private void validarCEP(TEndereco endereco) {
        String cep = endereco.getCEP();
        cep = StringUtilsCustom.removeNonNumber(cep);
        // An empty result is accepted; any length other than 8 gives 7016, so a value left with 7
        // digits fails.
        if (cep.length() > 0) {
            if (cep.length() != 8) {
                addError(7016);
            }
        }
    }

}
