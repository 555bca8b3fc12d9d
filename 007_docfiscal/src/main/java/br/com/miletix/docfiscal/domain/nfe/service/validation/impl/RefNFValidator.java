/*
 * Validates the list of documents that an NF-e references. For each entry it picks one reference
 * kind, checking in the order NFe, NF, CTe, NFP, ECF. It then runs that kind's format checks and
 * records numeric error codes in the inherited errors collection. A null list passes. CPF/CNPJ
 * failures come from CpfCnpjValidator and are mapped to this validator's codes by the two
 * TipoPessoaErrorGenerator fields. The NFP branch also rewrites the IE field on the input object,
 * so validation changes the data it checks.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.stereotype.Component;

@Component
public class RefNFValidator extends AbstractValidator<List<TNFe.InfNFe.Ide.NFref>> implements NfeCommonsRegex {

    /**
     * Used for model 01 references. FISICA, JURIDICA and INVALIDO all map to 10006 with the given
     * code, and any other value yields null.
     */
    private final TipoPessoaErrorGenerator errorPessoaNF = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(10006, "", code);
                case JURIDICA:
                    return new ValidationError(10006, "", code);
                case INVALIDO:
                    return new ValidationError(10006, "", code);
                default:
                    return null;
            }
        }
    };
    /**
     * Used for producer references. FISICA maps to 10011, JURIDICA to 10010 and INVALIDO to 10009.
     */
    private final TipoPessoaErrorGenerator errorPessoaNFP = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(10011, "", code);
                case JURIDICA:
                    return new ValidationError(10010, "", code);
                case INVALIDO:
                    return new ValidationError(10009, "", code);
                default:
                    return null;
            }
        }
    };

    @Override
    public boolean isValid(List<TNFe.InfNFe.Ide.NFref> listaRef) {
        if (listaRef == null) {
            return true;
        }
        for (TNFe.InfNFe.Ide.NFref ref : listaRef) {
            // When an entry fills more than one kind, only the first non-null one in this chain is
            // checked. For example, an entry with both refNFe and refNF is treated as NFE, and its
            // refNF is never looked at.
            DocfiscalEnums.TipoReferenciaNF tipoRef = null;
            if (ref.getRefNFe() != null) {
                tipoRef = DocfiscalEnums.TipoReferenciaNF.NFE;
            } else if (ref.getRefNF() != null) {
                tipoRef = DocfiscalEnums.TipoReferenciaNF.NF;
            } else if (ref.getRefCTe() != null) {
                tipoRef = DocfiscalEnums.TipoReferenciaNF.CTE;
            } else if (ref.getRefNFP() != null) {
                tipoRef = DocfiscalEnums.TipoReferenciaNF.NFP;
            } else if (ref.getRefECF() != null) {
                tipoRef = DocfiscalEnums.TipoReferenciaNF.ECF;
            } else {
                tipoRef = DocfiscalEnums.TipoReferenciaNF.NENHUM;
            }
            TUf uf = null;
            DocfiscalEnums.TipoModeloDocReferenciado modRef = null;
            switch (tipoRef) {
                case NENHUM:
                    addError(10000);
                    break;
                case NFE:
                    // isValid accepts null, but this branch is only reached when getRefNFe is
                    // non-null, so the key must be exactly 44 digits. A 44-digit string passes and
                    // "1234" gives 10001. The CTe key below follows the same rule.
                    if (!new RegexValidator("[0-9]{44}").isValid(ref.getRefNFe())) {
                        addError(10001);
                    }
                    break;
                case CTE:
                    if (!new RegexValidator("[0-9]{44}").isValid(ref.getRefCTe())) {
                        addError(10002);
                    }
                    break;
                case NF:
                    TNFe.InfNFe.Ide.NFref.RefNF nf = ref.getRefNF();

                    // cUF is converted to int with 0 as the fallback. A null result from
                    // TUf.getByCode is reported as 10003.
                    uf = TUf.getByCode(NumberUtils.toInt(nf.getCUF(), 0));
                    if (uf == null) {
                        addError(10003);
                    }
                    // The series is "0" or 1–3 digits with no leading zero. "0", "7" and "999"
                    // pass, while "01", "1000" and null fail.
                    if (!new RegexValidator("0|[1-9]{1}[0-9]{0,2}").isValidNotNull(nf.getSerie())) {
                        addError(10004);
                    }
                    // The number is 1–9 digits with no leading zero, so "0" and "0123" fail.
                    if (!new RegexValidator("[1-9]{1}[0-9]{0,8}").isValidNotNull(nf.getNNF())) {
                        addError(10005);
                    }
                    modRef = DocfiscalEnums.TipoModeloDocReferenciado.MODELO_01;
                    // The enum constant's toString is compared with mod, ignoring case. A mismatch
                    // reports 10016, the same code the ECF branch uses for a bad model.
                    if (!modRef.toString().equalsIgnoreCase(nf.getMod())) {
                        addError(10016);
                    }
                    // This helper uses errorPessoaNF, so every person-type failure here becomes
                    // 10006. Its errors are copied only when it reports invalid.
                    CpfCnpjValidator cpfValidar = new CpfCnpjValidator(errorPessoaNF);
                    if (!cpfValidar.isValid(nf.getCNPJ())) {
                        errors.addAll(cpfValidar.getErros());
                    }
                    // Two year digits followed by a month from 01 to 12. "2301" and "2312" pass,
                    // while "2300" and "2313" fail.
                    if (!new RegexValidator("[0-9]{2}[0]{1}[1-9]{1}|[0-9]{2}[1]{1}[0-2]{1}").isValidNotNull(nf.getAAMM())) {
                        addError(10007);
                    }
                    break;
                case NFP:
                    TNFe.InfNFe.Ide.NFref.RefNFP nfp = ref.getRefNFP();
                    uf = TUf.getByCode(NumberUtils.toInt(nfp.getCUF(), 0));
                    if (uf == null) {
                        addError(10008);
                    }
                    // The CNPJ takes precedence. The CPF is used only when the CNPJ, after
                    // removeNonNumber, has no text.
                    String cpfCnpj = StringUtilsCustom.removeNonNumber(nfp.getCNPJ());
                    if (!StringUtilsCustom.hasText(cpfCnpj)) {
                        cpfCnpj = StringUtilsCustom.removeNonNumber(nfp.getCPF());
                    }
                    CpfCnpjValidator cpfCnpjValidar = new CpfCnpjValidator(errorPessoaNFP);
                    // The boolean result is ignored here; whatever errors the helper collected are
                    // copied in every case.
                    cpfCnpjValidar.isValid(cpfCnpj);
                    errors.addAll(cpfCnpjValidar.getErros());

                    // The IE is written back onto the input. A value starting with "ISE" in any
                    // case becomes "ISENTO", and any other value is passed through
                    // removeNonNumber. A null IE stays null and then fails the not-null check
                    // below with 10012.
                    String inscricaoEstadual = nfp.getIE();
                    if (inscricaoEstadual == null) {
                        nfp.setIE(null);
                    } else if (inscricaoEstadual.toUpperCase().startsWith("ISE")) {
                        inscricaoEstadual = "ISENTO";
                        nfp.setIE(inscricaoEstadual);
                    } else {
                        nfp.setIE(StringUtilsCustom.removeNonNumber(inscricaoEstadual));
                    }
                    // Accepts "ISENTO" or 2–14 digits.
                    if (!new RegexValidator("ISENTO|[0-9]{2,14}").isValidNotNull(nfp.getIE())) {
                        addError(10012);
                    }
                    String[] modelosNfp = new String[]{"01","04"};
                    // Only "01" or "04" pass. A null mod is not in the array, so it also reports
                    // 10013.
                    if (!ArrayUtils.contains(modelosNfp, nfp.getMod())) {
                        addError(10013);
                    }
                    // Series and number follow the same rules as the NF branch, but report 10014
                    // and 10015.
                    if (!new RegexValidator("0|[1-9]{1}[0-9]{0,2}").isValidNotNull(nfp.getSerie())) {
                        addError(10014);
                    }
                    if (!new RegexValidator("[1-9]{1}[0-9]{0,8}").isValidNotNull(nfp.getNNF())) {
                        addError(10015);
                    }
                    break;
                case ECF:
                    TNFe.InfNFe.Ide.NFref.RefECF ecf = ref.getRefECF();
                    modRef = DocfiscalEnums.TipoModeloDocReferenciado.obterPorModelo(ecf.getMod());
                    String[] modelosEcf = new String[]{"2B","2C","2D"};
                    // Both conditions must hold: obterPorModelo must return a value, and mod must
                    // be "2B", "2C" or "2D". Otherwise 10016 is reported.
                    if (modRef == null || !ArrayUtils.contains(modelosEcf, ecf.getMod())) {
                        addError(10016);
                    }
                    // The ECF number is 1–3 digits and the COO is 1–6 digits. Leading zeros are
                    // allowed, so "007" passes; null fails.
                    if (!new RegexValidator("[0-9]{1,3}").isValidNotNull(ecf.getNECF())) {
                        addError(10017);
                    }
                    if (!new RegexValidator("[0-9]{1,6}").isValidNotNull(ecf.getNCOO())) {
                        addError(10018);
                    }
                    break;

            }
        }
        // Nothing in this method clears errors, so the result also reflects errors left on this
        // instance by earlier calls.
        return errors.isEmpty();
    }
}
