/*
 * Validates one item's prod group field by field and records each failure under an item
 * identifier. It then delegates the import declaration, vehicle, medicine, traceability, weapon
 * and fuel subgroups to their own validators and merges their errors. Most checks format or strip
 * a value and match it against a pattern. Some checks depend on the note's finNFe or the item's
 * CFOP. Errors are cleared at the start and each sub-validator is reset before its group, so the
 * result covers only this item. An invalid CFOP ends the run early.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ProdutoRegex;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.CfopUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProdutoValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod>
        implements ProdutoRegex {

    //Validadores específicos
    @Autowired
    private DeclaracaoImportacaoValidator diValidator;

    @Autowired
    private MedicamentoValidator medValidator;

    @Autowired
    private RastroValidator rastroValidator;

    @Autowired
    private ArmaValidator armaValidator;

    @Autowired
    private VeiculoValidator veicProdValidator;

    @Autowired
    private CombustivelValidator combValidator;

    /**
     * indice is the fallback identifier supplied by the caller. infNfe supplies finNFe for the
     * NCM, DI and export rules.
     */
    public boolean isValid(TNFe.InfNFe.Det.Prod prod, Long indice, TNFe.InfNFe infNfe, TNFe.InfNFe.Det.Imposto imposto) {

        this.getErros().clear();

        //Este codigo eh utilizado para enviar o identificador de cada item das tags Det
        Long codigo = indice;

        // This follows the caller's rule: a numeric cProd wins, otherwise the index is used. Only
        // NumberFormatException is caught, which also covers a null cProd.
        try {
            codigo = Long.parseLong(prod.getCProd());
        } catch (NumberFormatException ex) {
            codigo = indice;
        }

        //Valida CProd
        String cProd = prod.getCProd();
        // cProd and xProd must both be 1 to 120 characters long.
        if (!StringUtilsCustom.between(cProd, true, 1, 120)) {
            this.addError(15000, codigo);
        }

        //Valida EanComercial
        String EanComercial = StringUtilsCustom.removeNonNumber(prod.getCEAN());
        // After non-digits are stripped, the pattern accepts an empty value, exactly 8 digits, or
        // 12 to 14 digits.
        RegexValidator validator = new RegexValidator("^[0-9]{0}$|^[0-9]{8}$|^[0-9]{12,14}$");
        if (!validator.isValid(EanComercial)) {
            this.addError(15001, codigo);
        }

        //Valida descricao
        String descricao = prod.getXProd();
        if (!StringUtilsCustom.between(descricao, true, 1, 120)) {
            this.addError(15002, codigo);
        }

        //Valida Numero FCI
        String numFCI = prod.getNFCI();
        if (StringUtilsCustom.hasText(numFCI)) {
            // FCI is optional. When it is given, it must be uppercase hexadecimal in 8-4-4-4-12
            // groups.
            validator = new RegexValidator("[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}");
            if (!validator.isValid(numFCI)) {
                this.addError(15026, codigo);
            }
        }

        //Valida NCM
        String ncm = StringUtilsCustom.removeNonNumber(prod.getNCM());
        // The NCM is accepted if it is two digits, eight digits not starting with 00, or exactly
        // eight zeros; anything else, including a missing value, gets 15003. For example, "00"
        // passes here, but it is then rejected with 15910 when finNFe is normal or return, and
        // kept for other finalities.
        if (StringUtilsCustom.hasText(ncm)
                && (new RegexValidator("[0-9]{2}|[0][1-9][0-9]{6}|[1-9][0-9]{7}").isValid(ncm) || ncm.equals("00000000"))) {
            String finNfe = infNfe.getIde().getFinNFe();
            boolean ncmDeveSerNormal = finNfe.equals(DocfiscalEnums.TipoFinalidadeEmissao.NORMAL.getCodigoStr()) || finNfe.equals(DocfiscalEnums.TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr());
            //Se finNfe != 1 || 4 não verifica esse campo
            if (ncmDeveSerNormal && ncm.equals("00")) {
                this.addError(15910, codigo);
            }
        } else {
            this.addError(15003, codigo);
        }

        //Valida CEST
        Calendar dataInicioCest = GregorianCalendar.getInstance();
        dataInicioCest.set(2017, 9, 0, 0, 0, 0);
        // This uses the current clock, so whether CEST is checked depends on when validation runs,
        // not on anything in the note.
        if (new Date().after(dataInicioCest.getTime())) {
            validarCodigoCest(prod, imposto, codigo);
        }

        if ("N".equals(prod.getIndEscala())) {
            StringUtilsCustom.removeNonNumber(prod.getCNPJFab());
        }

        //Valida ExtIPI
        String extIpi = prod.getEXTIPI();
        // EXTIPI is optional. When present, it must be two or three digits.
        if (!StringUtilsCustom.isEmpty(extIpi)) {
            RegexValidator regexValidator = new RegexValidator("[0-9]{2,3}");
            if (!regexValidator.isValid(extIpi)) {
                this.addError(15004, codigo);
            }
        }

        // Valida Cfop
        if (!CfopUtils.isValid(prod.getCFOP())) {
            this.addError(15006, codigo);
            // Returns at once, so the remaining field checks and all subgroup validators are
            // skipped for this item. The later CFOP comparisons therefore only run for a CFOP that
            // passed this check.
            return false;
        }

        //Valida código de benefício fiscal
        if (prod.getCBenef() != null) {
            String cBenef = prod.getCBenef();
            // cBenef, when present, must be 8 or 10 characters long.
            if (cBenef.length() != 8 && cBenef.length() != 10) {
                this.addError(15027, codigo);
            }
        }
        //Valida Unidade Comercial
        if (!StringUtilsCustom.between(prod.getUCom(), true, 1, 6)) {
            this.addError(15007, codigo);
        }

        //Valida quantidade comercial
        String QuantidadeComercial = prod.getQCom();
        // qCom is matched as given, not reformatted. It allows up to 11 integer digits with no
        // leading zero and up to 4 decimals: "10.5" passes and "010" fails.
        validator = new RegexValidator("^0$|^0\\.[0-9]{1,4}$|^[1-9]{1}[0-9]{0,10}$|^[1-9]{1}[0-9]{0,10}(\\.[0-9]{1,4})?$");
        if (!validator.isValid(QuantidadeComercial)) {
            this.addError(15008, codigo);
        }

        //Valida valor Unitário Comercial
        String ValorUnitarioComercial = prod.getVUnCom();
        // This has the same shape as qCom but allows up to 10 decimals.
        validator = new RegexValidator("^0$|^0\\.[0-9]{1,10}$|^[1-9]{1}[0-9]{0,10}$|^[1-9]{1}[0-9]{0,10}(\\.[0-9]{1,10})?$");
        if (!validator.isValid(ValorUnitarioComercial)) {
            this.addError(15009, codigo);
        }

        //Valida Valor Total Bruto
        String ValorTotalBruto = FormatUtils.formatDouble(prod.getVProd(), 2);
        // The value must be a two-decimal money value with up to 13 integer digits; a bare "0"
        // also passes.
        validator = new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
        if (!validator.isValid(ValorTotalBruto)) {
            this.addError(15010, codigo);
        }

        // Valida EanTributável
        String EANTributavel = StringUtilsCustom.removeNonNumber(prod.getCEANTrib());
        // cEANTrib follows the same rule as cEAN.
        if (!new RegexValidator("^[0-9]{0}$|^[0-9]{8}$|^[0-9]{12,14}$").isValid(EANTributavel)) {
            this.addError(15011, codigo);
        }

        //Valida Unidade Tributavel
        String UnidadeTributavel = prod.getUTrib();
        if (!StringUtilsCustom.between(UnidadeTributavel, true, 1, 6)) {
            this.addError(15012, codigo);
        }

        //Valida Quantidade Tributória
        String QuantidadeTributavel = FormatUtils.formatDouble(
                prod.getQTrib(), 4);
        validator = new RegexValidator("^0$|^0\\.[0-9]{1,4}$|^[1-9]{1}[0-9]{0,10}$|^[1-9]{1}[0-9]{0,10}(\\.[0-9]{1,4})?$");
        if (!validator.isValid(QuantidadeTributavel)) {
            this.addError(15013, codigo);
        }

        //Valida valor tributavel
        String ValorTributavel = FormatUtils.formatDouble(
                prod.getVUnTrib(), 10);
        validator = new RegexValidator("^0$|^0\\.[0-9]{1,10}$|^[1-9]{1}[0-9]{0,10}$|^[1-9]{1}[0-9]{0,10}(\\.[0-9]{1,10})?$");
        if (!validator.isValid(ValorTributavel)) {
            this.addError(15014, codigo);
        }

        //Valida Total de frete
        String ValorFrete = FormatUtils.formatDouble(prod.getVFrete(), 2);
        // Freight, insurance and discount all use the payment amount pattern, in which 0.00 is
        // accepted.
        validator = new RegexValidator("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
        if (!validator.isValid(ValorFrete)) {
            this.addError(15015, codigo);
        }

        //Valida Total de seguro da compra
        String ValorSeguroCompra = FormatUtils.formatDouble(prod.getVSeg(), 2);
        validator = new RegexValidator("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
        if (!validator.isValid(ValorSeguroCompra)) {
            this.addError(15016, codigo);
        }

        //Valida valor do desconto
        String ValorDesconto = FormatUtils.formatDouble(prod.getVDesc(), 2);
        validator = new RegexValidator("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
        if (!validator.isValid(ValorDesconto)) {
            this.addError(15017, codigo);
        }

        //Valida Valor de Outras despesas
        String ValorOutrasDespesas = FormatUtils.formatDouble(prod.getVOutro(), 2);
        validator = new RegexValidator("0\\.[0-9]{1}[1-9]{1}|0\\.[1-9]{1}[0-9]{1}|[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?");
        if (!validator.isValid(ValorOutrasDespesas)) {
            this.addError(15018, codigo);
        }

        //Valida indicador de composição do valor total do produto
        if (!(prod.getIndTot().equals("0") || prod.getIndTot().equals("1"))) {
            this.addError(15019, codigo);
        }

        // Valida número do pedido de compra
        String NumeroPedidoCompra = prod.getXPed();
        // xPed is optional. When given, it must be 1 to 15 characters long.
        if (StringUtilsCustom.hasText(NumeroPedidoCompra)) {
            if (!StringUtilsCustom.between(NumeroPedidoCompra, true, 1, 15)) {
                this.addError(15021, codigo);
            }
        }

        // Valida Item número do pedido de compra
        String item = prod.getNItemPed();
        // nItemPed must be 1 to 6 digits.
        RegexValidator rgxValidator = new RegexValidator("^0$|^[0-9]{1,6}$");
        if (!rgxValidator.isValid(item)) {
            this.addError(15022, codigo);
        }

        // Valida dados do DI
        this.diValidator.reset();
        // DIs are only checked when finNFe is "1". The validator is reset once, each DI adds to
        // its list, and the merge happens once after the loop. The rastro and arma checks below
        // follow the same pattern.
        if (prod.getDI() != null && !prod.getDI().isEmpty() && "1".equals(infNfe.getIde().getFinNFe())) {
            for (TNFe.InfNFe.Det.Prod.DI di : prod.getDI()) {
                this.diValidator.isValid(di, codigo);
            }

            this.getErros().addAll(this.diValidator.getErros());
        }

        // Valida dados do veículo
        this.veicProdValidator.reset();
        // Vehicle, medicine and fuel are single optional groups, each validated once when present.
        if (prod.getVeicProd() != null) {
            this.veicProdValidator.isValid(prod.getVeicProd(), codigo);
            this.getErros().addAll(this.veicProdValidator.getErros());
        }

        // Valida dados do medicamento
        this.medValidator.reset();
        TNFe.InfNFe.Det.Prod.Med med = prod.getMed();
        if (med != null) {
            this.medValidator.isValid(med, codigo);
            this.getErros().addAll(this.medValidator.getErros());
        }

        // Valida rastreabilidade dos produtos de uso não-hospitalar
        this.rastroValidator.reset();
        List<TNFe.InfNFe.Det.Prod.Rastro> rastros = prod.getRastro();
        if (rastros != null && !rastros.isEmpty()) {
            for (TNFe.InfNFe.Det.Prod.Rastro rastro : rastros) {
                this.rastroValidator.isValid(rastro, codigo);
            }

            this.getErros().addAll(this.rastroValidator.getErros());
        }

        // Valida dados das armas/munições
        this.armaValidator.reset();
        List<TNFe.InfNFe.Det.Prod.Arma> arma = prod.getArma();
        if (arma != null && !arma.isEmpty()) {
            for (TNFe.InfNFe.Det.Prod.Arma arma2 : arma) {
                this.armaValidator.isValid(arma2, codigo);
            }

            this.getErros().addAll(this.armaValidator.getErros());
        }
        String cfop = prod.getCFOP();
        //Falta validar chave exportação eletrônica
        if ((cfop.equals("7127") || cfop.equals("7211")) && prod.getDetExport() != null) {
            for (TNFe.InfNFe.Det.Prod.DetExport export : prod.getDetExport()) {
                if ((export.getNDraw() != null) && (export.getNDraw().length() != 11)) {
                    this.addError(15404, codigo);
                }
            }
        }
        // Valida dados das exportacoes
        if ((cfop.equals("7501") || cfop.equals("3503") && "1".equals(infNfe.getIde().getFinNFe())) && prod.getDetExport() != null) {
            for (TNFe.InfNFe.Det.Prod.DetExport export : prod.getDetExport()) {
                // Each export indication needs a 12-character nRE, a 44-character access key, and
                // a qExport value.
                if (export.getExportInd().getNRE() == null || export.getExportInd().getNRE().length() != 12) {
                    this.addError(18002, codigo);
                }

                if(export.getExportInd().getChNFe()== null || export.getExportInd().getChNFe().length() != 44) {
                    this.addError(18003, codigo);
                }

                if(export.getExportInd().getQExport() == null) {
                    this.addError(18004, codigo);
                }
            }
        }

        // Valida dados do combustivel
        this.combValidator.reset();
        if (prod.getComb() != null) {
            this.combValidator.isValid(prod.getComb(), codigo);
            this.getErros().addAll(this.combValidator.getErros());
        }

        // Returns true only when neither the field checks nor any merged subgroup reported an
        // error.
        return this.getErros().size() == 0;

    }

    private void validarCodigoCest(TNFe.InfNFe.Det.Prod prod, TNFe.InfNFe.Det.Imposto imposto, Long codigo) {
        String cest = StringUtilsCustom.removeNonNumber(prod.getCEST());
        // An empty CEST is allowed. When present, it must be exactly 7 digits.
        if (StringUtilsCustom.hasText(cest))
        {
            RegexValidator rv = new RegexValidator("[0-9]{7}");
            if (!rv.isValid(cest)) {
                this.addError(14109, codigo);
            }
        }
    }

    @Override
    public boolean isValid(TNFe.InfNFe.Det.Prod object) {
        // Use the four-argument overload instead, because items need an identifier and the note
        // context.
        throw new RuntimeException("Use isValid passando o indice do produto e o infNfe");
    }
}
