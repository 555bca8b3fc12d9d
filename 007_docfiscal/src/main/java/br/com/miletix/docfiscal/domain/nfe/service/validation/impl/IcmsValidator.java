/*
 * Validates the ICMS block of one invoice item. The groups are tried in the order 00, 10, 20, 30,
 * 40, 51, 60, 70, 90, and the first non-null one goes to its validator, whose errors are copied
 * into this validator's list. Each group validator is reset first because it keeps its error list
 * across calls. After dispatch, a CST cross-check on the 30, 40 and 60 groups may add 15698. The
 * result is whether this validator's own list is empty, so it also needs a reset between items.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IcmsValidator extends AbstractValidator<TNFe.InfNFe.Det.Imposto.ICMS> {


    /**
     * There is one injected validator per group, and each holds its own error list, which this
     * class resets and copies from.
     */
    @Autowired
    private Icms00Validator icms00Validator;

    @Autowired
    private Icms10Validator icms10Validator;

    @Autowired
    private Icms20Validator icms20Validator;

    @Autowired
    private Icms30Validator icms30Validator;

    @Autowired
    private Icms40Validator icms40Validator;

    @Autowired
    private Icms51Validator icms51Validator;

    @Autowired
    private Icms60Validator icms60Validator;

    @Autowired
    private Icms70Validator icms70Validator;

    @Autowired
    private Icms90Validator icms90Validator;

    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS icms, long codigo) {
        // A missing ICMS block reports the CST code 15600 and skips both dispatch and the
        // cross-check.
        if (icms == null) {
            addError(15600, codigo);
        } else if (null != icms.getICMS00()) {
            // Without this reset, errors from an earlier item would be copied again. The boolean
            // returned on the next line is ignored, since the copied errors decide the result.
            icms00Validator.reset();
            icms00Validator.isValid(icms.getICMS00(), codigo);
            getErros().addAll(icms00Validator.getErros());
        } else if (null != icms.getICMS10()) {
            icms10Validator.reset();
            icms10Validator.isValid(icms.getICMS10(), codigo);
            getErros().addAll(icms10Validator.getErros());
        } else if (null != icms.getICMS20()) {
            icms20Validator.reset();
            icms20Validator.isValid(icms.getICMS20(), codigo);
            getErros().addAll(icms20Validator.getErros());
        } else if (null != icms.getICMS30()) {
            icms30Validator.reset();
            icms30Validator.isValid(icms.getICMS30(), codigo);
            getErros().addAll(icms30Validator.getErros());
        } else if (null != icms.getICMS40()) {
            icms40Validator.reset();
            icms40Validator.isValid(icms.getICMS40(), codigo);
            getErros().addAll(icms40Validator.getErros());
        } else if (null != icms.getICMS51()) {
            icms51Validator.reset();
            icms51Validator.isValid(icms.getICMS51(), codigo);
            getErros().addAll(icms51Validator.getErros());
        } else if (null != icms.getICMS60()) {
            icms60Validator.reset();
            icms60Validator.isValid(icms.getICMS60(), codigo);
            getErros().addAll(icms60Validator.getErros());
        } else if (null != icms.getICMS70()) {
            icms70Validator.reset();
            icms70Validator.isValid(icms.getICMS70(), codigo);
            getErros().addAll(icms70Validator.getErros());
        } else if (null != icms.getICMS90()) {
            icms90Validator.reset();
            icms90Validator.isValid(icms.getICMS90(), codigo);
            getErros().addAll(icms90Validator.getErros());
        } else if (null == icms.getICMSSN101() && null == icms.getICMSSN102() && null == icms.getICMSSN201()
                && null == icms.getICMSSN202() && null == icms.getICMSSN500() && null != icms.getICMSSN900()) {
            // ICMSSN: ainda sem validacao especifica
        }

        // Validacao especial de CST vs BASE DE CALCULO para os grupos ICMS30, ICMS40 e ICMS60
        if (icms != null && isInvalidoCSTvsBASECALC(icms.getICMS30(), icms.getICMS40(), icms.getICMS60())) {
            // Raised when the first non-null of the 30, 40 and 60 groups carries the CST code of
            // SITUACAO_NAOTRIB_COMBASEICMS; it is added to any errors already copied.
            addError(15698, codigo);
        }


        // True only when no group error and no cross-check error was recorded, counting any left
        // from before, since this list is not reset here.
        return getErros().isEmpty();
    }

    /**
     * Verifica se o CST do primeiro grupo de ICMS informado corresponde a situacao nao tributada com base de ICMS.
     *
     * @param objects grupos de ICMS a verificar
     * @return true se o CST for invalido para a base de calculo
     */
    private boolean isInvalidoCSTvsBASECALC(Object... objects) {
        // Null arguments fail every instanceof and are skipped, so the first non-null group
        // decides. For example, with ICMS30 null and an ICMS40 whose CST equals the code string,
        // the result is true and ICMS60 is never checked.
        for (Object obj : objects) {
            if (obj instanceof TNFe.InfNFe.Det.Imposto.ICMS.ICMS30) {
                return DocfiscalEnums.TipoSituacaoTributariaICMSSN.SITUACAO_NAOTRIB_COMBASEICMS.getCodigoStr()
                        .equals(((TNFe.InfNFe.Det.Imposto.ICMS.ICMS30) obj).getCST());
            }

            if (obj instanceof TNFe.InfNFe.Det.Imposto.ICMS.ICMS40) {
                return DocfiscalEnums.TipoSituacaoTributariaICMSSN.SITUACAO_NAOTRIB_COMBASEICMS.getCodigoStr()
                        .equals(((TNFe.InfNFe.Det.Imposto.ICMS.ICMS40) obj).getCST());
            }

            if (obj instanceof TNFe.InfNFe.Det.Imposto.ICMS.ICMS60) {
                return DocfiscalEnums.TipoSituacaoTributariaICMSSN.SITUACAO_NAOTRIB_COMBASEICMS.getCodigoStr()
                        .equals(((TNFe.InfNFe.Det.Imposto.ICMS.ICMS60) obj).getCST());
            }

        }
        // Reached only when all three groups are null, so items using other groups never get
        // 15698.
        return false;
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Imposto.ICMS object) {
        // Refuses the one-argument form so that every error carries a codigo.
        throw new RuntimeException("Use o metodo isValid passando o indice");
    }

}
