/*
 * Validates the recipient block of an NF-e. Errors go into the inherited errors list, and the
 * method returns true only when that list ends up empty. isValid takes the CNPJ digits or falls
 * back to the CPF, and requires an address and a UF. For the foreign UF EX it skips the document
 * check. It then checks the name, the address, the municipality through CidadeIBGEValidation, the
 * CEP, country, IE, SUFRAMA code and e-mail. It also writes back into the address: the foreign
 * municipality code and name, the country name for code 1058, and a null phone.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TEndereco;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class DestinatarioValidator extends AbstractValidator<TNFe.InfNFe.Dest> implements NfeCommonsRegex {

    public enum TipoCrt {

        SIMPLES_NACIONAL(1), SIMPLES_NACIONA_EXCESSO(2), REGIME_NORMAL(3);

        private final int codigo;

        TipoCrt(int codigo) {
            this.codigo = codigo;
        }

        public int getCodigo() {
            return codigo;
        }
    }

    /**
     * Maps the person type reported by CpfCnpjValidator to recipient error codes and passes the
     * caller's code through: FISICA gives 5002, JURIDICA 5003 and INVALIDO 5000.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {
        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {

            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(5002, "", code);
                case JURIDICA:
                    return new ValidationError(5003, "", code);
                case INVALIDO:
                    return new ValidationError(5000, "", code);
            }

            // The switch covers all three TipoPessoa constants, but Java still requires a return
            // after it.
            return null;
        }
    };

    @Override
    public boolean isValid(TNFe.InfNFe.Dest dest) {

        // The CNPJ is preferred; the CPF is used only when the cleaned CNPJ has no text.
        String cpfCnpj = StringUtilsCustom.removeNonNumber(dest.getCNPJ());

        if (!StringUtilsCustom.hasText(cpfCnpj)) {

            cpfCnpj = StringUtilsCustom.removeNonNumber(dest.getCPF());
        }

        // A new CpfCnpjValidator is built on each call, so its error list holds only this
        // document's errors.
        CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);

        TEndereco enderDest = dest.getEnderDest();

        // Without an address there is no UF to choose the document and municipality rules, so
        // validation stops here with 5004.
        if (enderDest == null) {

            addError(5004);

            return false;
        }
        TUf uf = enderDest.getUF();
        String siglaUf = "";
        if (uf != null) {

            siglaUf = uf.toString();

            // Matching the IBGE code of EX marks a foreign recipient, and such a recipient is
            // exempt from the CPF/CNPJ check.
            if (dest.getEnderDest().getUF().getIbgeCode().equals(TUf.EX.getIbgeCode())) {
                // saida para o exterior
            } else {
                // usado para saida em todo territorio nacional
                if (!cpfCnpjValidator.isValid(cpfCnpj)) {
                    // The document validator's errors, built through errorGenerator, join this
                    // method's own in the same list.
                    errors.addAll(cpfCnpjValidator.getErros());
                }
            }

            String xNome = dest.getXNome();
            if (!StringUtilsCustom.betweenInclusive(xNome, 2, 60)) {
                addError(5004);
            }

            if (!StringUtilsCustom.betweenInclusive(enderDest.getXLgr(), 2, 60)) {
                addError(5005);
            }

            if (!StringUtilsCustom.betweenInclusive(enderDest.getNro(), 1, 60)) {
                addError(5006);
            }

            // The complement is optional: an absent value passes, and a present one must be 1 to
            // 60 characters.
            if (ValidatorUtils.notNull(enderDest.getXCpl())) {
                if (!StringUtilsCustom.betweenInclusive(enderDest.getXCpl(), 1, 60)) {
                    addError(5007);
                }
            }

            if (!StringUtilsCustom.betweenInclusive(enderDest.getXBairro(), 2, 60)) {
                addError(5008);
            }

            if (!StringUtilsCustom.betweenInclusive(enderDest.getXMun(), 2, 60)) {
                addError(5010);
            }


            if (!EnumUtils.isDefined(TUf.class, siglaUf)) {
                addError(5009);
            } else {

                // A foreign recipient gets municipality code 9999999 and the name EXTERIOR. This
                // happens after the xMun length check above, so that check saw the value as sent.
                if (TUf.fromValue(siglaUf) == TUf.EX) {
                    enderDest.setCMun("9999999");
                    enderDest.setXMun("EXTERIOR");
                } else {
                    String codMun = enderDest.getCMun();

                    // A missing or non-numeric code records 5012 and falls back to "0" so
                    // Long.parseLong gets a number. The IBGE lookup then judges 0.
                    if (codMun == null || !codMun.matches("\\d{1,18}")) {
                        addError(5012);
                        codMun = "0";
                    }

                    if (siglaUf == null) {
                        addError(5011);

                        siglaUf = "";
                    }

                    // By now codMun is 1 to 18 digits, which always fits in a long (maximum
                    // 9223372036854775807, 19 digits), so parseLong cannot throw. The lookup
                    // result maps to 5011, 5012, 5013 or 5014, and any other result adds nothing.
                    switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(Long.parseLong(codMun), TUf.fromValue(siglaUf))) {
                        case SIGLA_UF_INVALIDO:
                            addError(5011);
                            break;
                        case CODIGO_CIDADE_INVALIDO:
                            addError(5012);
                            break;
                        case CIDADE_NAO_PERTENCE_ESTADO:
                            addError(5013);
                            break;
                        case CODIGO_IBGE_INVALIDO:
                            addError(5014);
                            break;
                    }
                }
            }
            // The CEP is optional: a null value, or one left empty after removeNonNumber, skips
            // the check. Otherwise the cleaned value needs exactly 8 characters, so a 7-character
            // result records 5015.
            String cep = enderDest.getCEP();
            if (cep != null) {
                cep = StringUtilsCustom.removeNonNumber(cep);

                if (cep.length() > 0) {
                    if (cep.length() != 8) {
                        addError(5015);
                    }
                }
            }


            String cPais = enderDest.getCPais();
            boolean isValidCPais = !ValidatorUtils.empty(enderDest.getCPais()) && CountryCodeValidation.isValid(cPais);
            if (isValidCPais) {
                // Code 1058 sets the name to BRASIL before the name check below, replacing
                // whatever the sender supplied.
                if ("1058".equals(cPais)) {

                    enderDest.setXPais("BRASIL");
                }
            } else {

                addError(5016);
            }

            String nomePais = enderDest.getXPais();
            if (ValidatorUtils.empty(nomePais)
                    || !StringUtilsCustom.betweenInclusive(nomePais, 2, 60)) {
                addError(5017);
            }

            // The phone never produces an error: an empty value, or one outside 6 to 14
            // characters, is dropped by setting it to null.
            String telefone = enderDest.getFone();
            if (StringUtilsCustom.hasText(telefone)) {

                if (!StringUtilsCustom.betweenInclusive(telefone, 6, 14)) {

                    enderDest.setFone(null);
                }
            } else {

                enderDest.setFone(null);
            }

            String inscricaoEstadual = dest.getIE();
            // The pattern admits ISENTO or 2 to 14 digits; RegexValidator decides how a null IE is
            // judged.
            if (!new RegexValidator("ISENTO|[0-9]{2,14}").isValid(inscricaoEstadual)) {
                addError(5018);
            }

            if (!StringUtilsCustom.isEmpty(dest.getISUF())) {
                // Only the digit count matters: 8 or 9 pass, 0 digits skips the check, and 7
                // digits, for example, records 5019.
                int length = StringUtilsCustom.removeNonNumber(dest.getISUF()).length();


                if (length > 0 && length != 8 && length != 9) {
                    addError(5019);
                }
            }

            String email = dest.getEmail();
            // The e-mail is optional; when present it must be 1 to 60 characters and pass
            // EmailValidator, otherwise it records 5020.
            if (email != null) {
                if (!StringUtilsCustom.betweenInclusive(email, 1, 60)
                        || !new EmailValidator().isValid(email)) {
                    addError(5020);
                }
            }
            // The result covers every entry in the inherited list, including the CPF/CNPJ errors
            // copied in above.
            return errors.isEmpty();

        } else {
            // A null UF leaves no basis for the later checks, so only 5009 is recorded and false
            // is returned.
            addError(5009);
        }
        return false;

    }
}
