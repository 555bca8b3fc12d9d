/*
 * Validates the NF-e transport block in a fixed order. It checks the freight modality, the
 * carrier's IE, CPF/CNPJ and text fields, the ICMS retention values, and the wagon and ferry ids.
 * It then hands each volume to VolumeValidator and the vehicle to VeiculoTransporteValidator. Both
 * helpers are Spring-injected and reset before each use, so only the current item's errors are
 * copied into this validator's collection. The method returns true only when that collection is
 * empty.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TVeiculo;
import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TransportadorValidator extends AbstractValidator<TNFe.InfNFe.Transp> implements NfeCommonsRegex {

    @Autowired
    private VolumeValidator volumeValidator;
    @Autowired
    private VeiculoTransporteValidator veiculoValidator;

    /**
     * Maps carrier CPF/CNPJ failures: FISICA to 13002, JURIDICA to 13003 and INVALIDO to 13001.
     */
    private final TipoPessoaErrorGenerator errorGenerator = new TipoPessoaErrorGenerator() {

        @Override
        public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
            switch (pessoaInvalida) {
                case FISICA:
                    return new ValidationError(13002, "", code);
                case JURIDICA:
                    return new ValidationError(13003, "", code);
                case INVALIDO:
                    return new ValidationError(13001, "", code);
                default:
                    return null;
            }
        }
    };

    @Override
    public boolean isValid(TNFe.InfNFe.Transp trans) {
        String tipoModalidadeFrete = trans.getModFrete();
        DocfiscalEnums.TipoModalidadeFrete tpModalidadeFrete = null;
        try {
            tpModalidadeFrete = EnumUtils.getFromCodigo(DocfiscalEnums.TipoModalidadeFrete.values(), Integer.parseInt(tipoModalidadeFrete));
        } catch (NumberFormatException e) {
            // A missing or non-numeric value is reported as 13000 below.
        }
        // The modality is null here both after a parse failure and after a null lookup result, so
        // either case reports 13000.
        if (tpModalidadeFrete == null) {
            addError(13000);
        }

        TNFe.InfNFe.Transp.Transporta transporta = trans.getTransporta();
        if (transporta != null) {
            String ie = transporta.getIE();
            if (StringUtilsCustom.hasText(ie)) {
                // Only an uppercase "ISE" prefix is normalized, and only in the local variable;
                // the input keeps its original IE. No digits are stripped, so "123.456" fails the
                // pattern with 13005.
                if (ie.startsWith("ISE")) {
                    ie = "ISENTO";
                }
                if (new RegexValidator("ISENTO|[0-9]{2,14}").isValid(ie) == false) {
                    addError(13005);
                }
            }
            TUf uf = transporta.getUF();

            // A filled IE without a UF reports 3000.
            if (StringUtilsCustom.hasText(ie) && uf == null) {
                addError(3000);
            }
            String cpfCnpj = StringUtilsCustom.removeNonNumber(transporta.getCNPJ());
            if (!StringUtilsCustom.hasText(cpfCnpj)) {
                cpfCnpj = StringUtilsCustom.removeNonNumber(transporta.getCPF());
            }
            // The CNPJ takes precedence over the CPF. A carrier with neither document skips this
            // check.
            if (!StringUtilsCustom.isEmpty(cpfCnpj)) {
                CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(errorGenerator);
                if (!cpfCnpjValidator.isValid(cpfCnpj)) {
                    errors.addAll(cpfCnpjValidator.getErros());
                }
            }
            String nome = transporta.getXNome();
            // The name is checked twice, and both failures report 13004. The second check fails
            // when tratamentoStringSefaz leaves no text.
            if (StringUtilsCustom.between(nome, true, 1, 60) == false) {
                addError(13004);
            }
            if (!StringUtilsCustom.hasText(StringUtilsCustom.tratamentoStringSefaz(nome))) {
                addError(13004);
            }
            String endereco = transporta.getXEnder();
            if (StringUtilsCustom.between(endereco, true, 1, 60) == false) {
                addError(13007);
            }
            String municipio = transporta.getXMun();
            if (StringUtilsCustom.between(municipio, true, 1, 60) == false) {
                addError(13008);
            }
        }
        TNFe.InfNFe.Transp.RetTransp retTransp = trans.getRetTransp();
        if (retTransp != null) {

            // The retention values are formatted with two decimals before matching. vServ, vBCRet
            // and vICMSRet share one monetary pattern: zero, a fraction below 1, or up to 13
            // integer digits with optional two decimals. For example, "150.00" passes.
            String vServ = FormatUtils.formatDouble(retTransp.getVServ(), 2);
            RegexValidator valueValidator = new RegexValidator("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
            if (valueValidator.isValid(vServ) == false) {
                addError(13103);
            }

            String vBCRet = FormatUtils.formatDouble(retTransp.getVBCRet(), 2);
            valueValidator = new RegexValidator("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
            if (valueValidator.isValid(vBCRet) == false) {
                addError(13104);
            }

            String pICMSRet = FormatUtils.formatDouble(retTransp.getPICMSRet(), 2);
            // The ICMS rate allows 0, 0 with 2–4 decimals, or up to three integer digits with
            // optional 2–4 decimals. "12.00" passes and "1000.00" fails.
            valueValidator = new RegexValidator("0|0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?");
            if (valueValidator.isValid(pICMSRet) == false) {
                addError(13105);
            }

            String vICMSRet = FormatUtils.formatDouble(retTransp.getVICMSRet(), 2);
            valueValidator = new RegexValidator("^0.00$|^0\\.[0-9]{1}[1-9]{1}$|^0\\.[1-9]{1}[0-9]{1}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$");
            if (valueValidator.isValid(vICMSRet) == false) {
                addError(13106);
            }

            String cfop = retTransp.getCFOP();
            // The CFOP is four digits starting with 1, 2, 3, 5, 6 or 7. "5352" passes and "4352"
            // fails.
            if (new RegexValidator("[1,2,3,5,6,7]{1}[0-9]{3}").isValid(cfop) == false) {
                addError(13107);
            }

            String codMun = retTransp.getCMunFG();
            codMun = StringUtilsCustom.removeNonNumber(codMun);
            // After stripping non-digits, an empty municipality code is accepted. Any other length
            // than 7 reports 13108.
            if (codMun.length() > 0 && codMun.length() != 7) {
                addError(13108);
            }
        }
        String vagao = trans.getVagao();
        // The wagon and ferry ids are optional and are limited to 20 characters when present.
        if (StringUtilsCustom.betweenNaoObrigatorio(vagao, true, 1, 20) == false) {
            addError(13009);
        }

        String balsa = trans.getBalsa();
        if (StringUtilsCustom.betweenNaoObrigatorio(balsa, true, 1, 20) == false) {
            addError(13010);
        }

        List<TNFe.InfNFe.Transp.Vol> vols = trans.getVol();
        for (TNFe.InfNFe.Transp.Vol vol : vols) {
            // The reset keeps errors from one volume out of the next. Every volume is passed index
            // 0.
            volumeValidator.reset();
            if (volumeValidator.isValid(vol, 0L) == false) {
                errors.addAll(volumeValidator.getErros());
            }
        }
        TVeiculo veiculo = trans.getVeicTransp();
        // The vehicle is checked even when null, because VeiculoTransporteValidator passes a null
        // vehicle. The indexed overload is needed because its single-argument isValid throws.
        veiculoValidator.reset();
        if (veiculoValidator.isValid(veiculo, 0L) == false) {
            getErros().addAll(veiculoValidator.getErros());
        }

        return errors.isEmpty();
    }
}
