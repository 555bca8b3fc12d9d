/*
 * Validates the identification group of a transport document (TCTe.InfCte.Ide) by running a fixed
 * sequence of field checks, each of which appends a numeric error code to the error list inherited
 * from AbstractValidator when its rule fails. isValid drives the sequence and calls every check
 * whatever the earlier results, so one call collects all failing codes, then returns true only
 * when that list is empty. Text fields are either parsed into numbers and looked up in enums,
 * matched against regular expressions, or held to length bounds, while municipality codes go
 * through CidadeIBGEValidation, whose four failure outcomes map onto distinct codes for each
 * location. The taker block is checked last and delegates CPF/CNPJ checking to a CpfCnpjValidator
 * whose errors are merged in. Two checks write back into the input: the series is normalized and,
 * for one country code, the taker's country name is overwritten.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.FinalidadeCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoDACTE;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoEmissaoCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoModal;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoRetira;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoServicoCte;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEndereco;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CidadeIBGEValidation;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.CpfCnpjValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmitenteValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.RegexValidator;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.TipoPessoaErrorGenerator;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.NumberUtils;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Specializes AbstractValidator for the Ide type; every private check below adds to the inherited
 * error list that isValid reads at the end.
 */
@Component
public class IdentificacaoValidator extends AbstractValidator<TCTe.InfCte.Ide> {

    private static final Logger log = LoggerFactory.getLogger(IdentificacaoValidator.class);

    /**
     * Accepted country codes for the taker address, filled once by the static block and read only
     * through contains in validarTomador; being static, one list serves every instance of this
     * component.
     */
    private static List<Integer> listaPaises = new ArrayList<>();

    static {

        // Order carries no meaning here, since the list is only ever tested for membership.
        listaPaises.add(132);
        listaPaises.add(175);
        listaPaises.add(230);
        listaPaises.add(310);
        listaPaises.add(370);
        listaPaises.add(400);
        listaPaises.add(418);
        listaPaises.add(434);
        listaPaises.add(477);
        listaPaises.add(531);
        listaPaises.add(590);
        listaPaises.add(639);
        listaPaises.add(647);
        listaPaises.add(655);
        listaPaises.add(698);
        listaPaises.add(728);
        listaPaises.add(736);
        listaPaises.add(779);
        listaPaises.add(809);
        listaPaises.add(817);
        listaPaises.add(833);
        listaPaises.add(850);
        listaPaises.add(876);
        listaPaises.add(884);
        listaPaises.add(906);
        listaPaises.add(930);
        listaPaises.add(973);
        listaPaises.add(981);
        listaPaises.add(132);
        listaPaises.add(175);
        listaPaises.add(230);
        listaPaises.add(310);
        listaPaises.add(370);
        listaPaises.add(400);
        listaPaises.add(418);
        listaPaises.add(434);
        listaPaises.add(477);
        listaPaises.add(531);
        listaPaises.add(590);
        listaPaises.add(639);
        listaPaises.add(647);
        listaPaises.add(655);
        listaPaises.add(698);
        listaPaises.add(728);
        listaPaises.add(736);
        listaPaises.add(779);
        listaPaises.add(809);
        listaPaises.add(817);
        listaPaises.add(833);
        listaPaises.add(850);
        listaPaises.add(876);
        listaPaises.add(884);
        listaPaises.add(906);
        listaPaises.add(930);
        listaPaises.add(973);
        listaPaises.add(981);
        listaPaises.add(1015);
        listaPaises.add(1058);
        listaPaises.add(1082);
        listaPaises.add(1112);
        listaPaises.add(1155);
        listaPaises.add(1198);
        listaPaises.add(1279);
        listaPaises.add(1376);
        listaPaises.add(1414);
        listaPaises.add(1457);
        listaPaises.add(1490);
        listaPaises.add(1504);
        listaPaises.add(1508);
        listaPaises.add(1511);
        listaPaises.add(1538);
        listaPaises.add(1546);
        listaPaises.add(1589);
        listaPaises.add(1600);
        listaPaises.add(1619);
        listaPaises.add(1635);
        listaPaises.add(1651);
        listaPaises.add(1694);
        listaPaises.add(1732);
        listaPaises.add(1775);
        listaPaises.add(1830);
        listaPaises.add(1872);
        listaPaises.add(1902);
        listaPaises.add(1937);
        listaPaises.add(1953);
        listaPaises.add(1961);
        listaPaises.add(1988);
        listaPaises.add(1996);
        listaPaises.add(2291);
        listaPaises.add(2321);
        listaPaises.add(2356);
        listaPaises.add(2399);
        listaPaises.add(2402);
        listaPaises.add(2437);
        listaPaises.add(2445);
        listaPaises.add(2453);
        listaPaises.add(2461);
        listaPaises.add(2470);
        listaPaises.add(2496);
        listaPaises.add(2518);
        listaPaises.add(2534);
        listaPaises.add(2550);
        listaPaises.add(2593);
        listaPaises.add(2674);
        listaPaises.add(2712);
        listaPaises.add(2755);
        listaPaises.add(2810);
        listaPaises.add(2852);
        listaPaises.add(2895);
        listaPaises.add(2917);
        listaPaises.add(2933);
        listaPaises.add(2976);
        listaPaises.add(3018);
        listaPaises.add(3050);
        listaPaises.add(3093);
        listaPaises.add(3131);
        listaPaises.add(3174);
        listaPaises.add(3255);
        listaPaises.add(3298);
        listaPaises.add(3310);
        listaPaises.add(3344);
        listaPaises.add(3379);
        listaPaises.add(3417);
        listaPaises.add(3450);
        listaPaises.add(3514);
        listaPaises.add(3557);
        listaPaises.add(3573);
        listaPaises.add(3595);
        listaPaises.add(3611);
        listaPaises.add(3654);
        listaPaises.add(3697);
        listaPaises.add(3727);
        listaPaises.add(3751);
        listaPaises.add(3794);
        listaPaises.add(3832);
        listaPaises.add(3867);
        listaPaises.add(3913);
        listaPaises.add(3964);
        listaPaises.add(3999);
        listaPaises.add(4030);
        listaPaises.add(4111);
        listaPaises.add(4200);
        listaPaises.add(4235);
        listaPaises.add(4260);
        listaPaises.add(4278);
        listaPaises.add(4316);
        listaPaises.add(4340);
        listaPaises.add(4383);
        listaPaises.add(4405);
        listaPaises.add(4421);
        listaPaises.add(4456);
        listaPaises.add(4472);
        listaPaises.add(4499);
        listaPaises.add(4502);
        listaPaises.add(4525);
        listaPaises.add(4553);
        listaPaises.add(4588);
        listaPaises.add(4618);
        listaPaises.add(4642);
        listaPaises.add(4677);
        listaPaises.add(4723);
        listaPaises.add(4740);
        listaPaises.add(4766);
        listaPaises.add(4774);
        listaPaises.add(4855);
        listaPaises.add(4880);
        listaPaises.add(4901);
        listaPaises.add(4936);
        listaPaises.add(4944);
        listaPaises.add(4952);
        listaPaises.add(4979);
        listaPaises.add(4985);
        listaPaises.add(4995);
        listaPaises.add(5010);
        listaPaises.add(5053);
        listaPaises.add(5070);
        listaPaises.add(5088);
        listaPaises.add(5118);
        listaPaises.add(5177);
        listaPaises.add(5215);
        listaPaises.add(5258);
        listaPaises.add(5282);
        listaPaises.add(5312);
        listaPaises.add(5355);
        listaPaises.add(5380);
        listaPaises.add(5428);
        listaPaises.add(5452);
        listaPaises.add(5487);
        listaPaises.add(5517);
        listaPaises.add(5568);
        listaPaises.add(5665);
        listaPaises.add(5738);
        listaPaises.add(5754);
        listaPaises.add(5762);
        listaPaises.add(5800);
        listaPaises.add(5860);
        listaPaises.add(5894);
        listaPaises.add(5932);
        listaPaises.add(5991);
        listaPaises.add(6033);
        listaPaises.add(6076);
        listaPaises.add(6114);
        listaPaises.add(6238);
        listaPaises.add(6254);
        listaPaises.add(6289);
        listaPaises.add(6408);
        listaPaises.add(6475);
        listaPaises.add(6602);
        listaPaises.add(6653);
        listaPaises.add(6700);
        listaPaises.add(6750);
        listaPaises.add(6769);
        listaPaises.add(6777);
        listaPaises.add(6781);
        listaPaises.add(6858);
        listaPaises.add(6874);
        listaPaises.add(6904);
        listaPaises.add(6912);
        listaPaises.add(6955);
        listaPaises.add(6971);
        listaPaises.add(7005);
        listaPaises.add(7056);
        listaPaises.add(7102);
        listaPaises.add(7153);
        listaPaises.add(7285);
        listaPaises.add(7315);
        listaPaises.add(7358);
        listaPaises.add(7370);
        listaPaises.add(7412);
        listaPaises.add(7447);
        listaPaises.add(7480);
        listaPaises.add(7501);
        listaPaises.add(7544);
        listaPaises.add(7560);
        listaPaises.add(7595);
        listaPaises.add(7641);
        listaPaises.add(7676);
        listaPaises.add(7706);
        listaPaises.add(7722);
        listaPaises.add(7765);
        listaPaises.add(7803);
        listaPaises.add(7820);
        listaPaises.add(7838);
        listaPaises.add(7889);
        listaPaises.add(7919);
        listaPaises.add(7951);
        listaPaises.add(8001);
        listaPaises.add(8052);
        listaPaises.add(8109);
        listaPaises.add(8150);
        listaPaises.add(8206);
        listaPaises.add(8230);
        listaPaises.add(8249);
        listaPaises.add(8273);
        listaPaises.add(8281);
        listaPaises.add(8311);
        listaPaises.add(8338);
        listaPaises.add(8451);
        listaPaises.add(8478);
        listaPaises.add(8486);
        listaPaises.add(8508);
        listaPaises.add(8583);
        listaPaises.add(8630);
        listaPaises.add(8664);
        listaPaises.add(8702);
        listaPaises.add(8737);
        listaPaises.add(8885);
        listaPaises.add(8907);
    }

    @Override
    public boolean isValid(TCTe.InfCte.Ide ide) {

        // isValidUf parses the code as an int first, so a non-numeric UF code is looked up as -1.
        addValidationError(!isValidUf(ide.getCUF()), 3000);
        // None of these checks stops the sequence, so a document with several faults reports all
        // of them in one pass.
        validarNaturezaOperacao(ide);
        validarCFOP(ide);
        validarSerie(ide);
        validarDataEmissao(ide);
        validarFormatoImpressao(ide);
        validarTipoEmissao(ide);
        validarTipoAmbiente(ide);
        validarTipoCte(ide);
        validarDadosMunicipio(ide);
        validarNomeMunicipio(ide);
        validarTipoModal(ide);
        validarTipoServico(ide);
        validarNomeMunicipioInicio(ide);
        validarNomeMunicipioFim(ide);

        // These only test for null; whether each UF matches its municipality is left to the IBGE
        // switches that follow.
        addValidationError(ide.getUFIni() == null, 3019);
        addValidationError(ide.getUFFim() == null, 3020);

        // Same outcome mapping as for the sending municipality, with 3021 to 3024 for the start
        // point and 3026 to 3029 for the end; a municipality code that isn't a number is passed as
        // -1, and any outcome not listed adds nothing.
        switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(ide.getCMunIni(), -1),ide.getUFIni())) {
            case SIGLA_UF_INVALIDO:
                addError(3021);
                break;
            case CODIGO_CIDADE_INVALIDO:
                addError(3022);
                break;
            case CIDADE_NAO_PERTENCE_ESTADO:
                addError(3023);
                break;
            case CODIGO_IBGE_INVALIDO:
                addError(3024);
                break;
        }

        switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(ide.getCMunFim(), -1),ide.getUFFim())) {
            case SIGLA_UF_INVALIDO:
                addError(3026);
                break;
            case CODIGO_CIDADE_INVALIDO:
                addError(3027);
                break;
            case CIDADE_NAO_PERTENCE_ESTADO:
                addError(3028);
                break;
            case CODIGO_IBGE_INVALIDO:
                addError(3029);
                break;
        }

        // The pickup, number, contingency and taker checks come after the route checks, so their
        // codes appear later in the list.
        validarTipoRetira(ide);
        validarDetalheRetira(ide);
        validarNumeroNota(ide);
        validarDadosContigencia(ide);
        validarTomador(ide);

        // Nothing in this class clears the list, so the result depends on it starting empty for
        // each document.
        return errors.isEmpty();
    }

    /**
     * A toma3 whose toma value falls outside NumberUtilsCustom.between 0 to 3 adds 2000 and skips
     * toma4 entirely; otherwise, whether toma3 is valid or absent, a present toma4 gets the full
     * checks. For example, toma3 set to 1 plus a toma4 runs both, while toma3 set to 4 never looks
     * at toma4.
     */
    private void validarTomador(TCTe.InfCte.Ide ide) {
        TCTe.InfCte.Ide.Toma3 toma03 = ide.getToma3();
        TCTe.InfCte.Ide.Toma4 toma4 = ide.getToma4();
        if(toma03 != null && !NumberUtilsCustom.between(toma03.getToma(), 0.0, 3.0)){
            addError(2000);
        }else if(toma4 != null){
            // Supplies the codes used for CPF/CNPJ failures: 4002 for FISICA, 4001 for JURIDICA
            // and 4000 for INVALIDO; the default branch also returns 4000 but with 0 in place of
            // the passed code.
            CpfCnpjValidator cpfCnpjValidator = new CpfCnpjValidator(new TipoPessoaErrorGenerator() {

                @Override
                public ValidationError getError(EmitenteValidator.TipoPessoa pessoaInvalida, long code) {
                    switch (pessoaInvalida) {
                        case FISICA:
                            return new ValidationError(4002, "", code);
                        case JURIDICA:
                            return new ValidationError(4001, "", code);
                        case INVALIDO:
                            return new ValidationError(4000, "", code);
                        default:
                            return new ValidationError(4000, "", 0L);
                    }
                }
            });

            // CNPJ takes precedence and CPF is validated only when CNPJ is null; the
            // sub-validator's errors are copied into this list only when it fails.
            if(!cpfCnpjValidator.isValid(toma4.getCNPJ() != null ? toma4.getCNPJ() : toma4.getCPF())){
                getErros().addAll(cpfCnpjValidator.getErros());
            }
            // Accepts up to 14 digits, the empty string, or exactly ISENTO; a 15-digit value fails
            // with 4003.
            addRegexError("^[0-9]{0,14}$|^ISENTO$", toma4.getIE(), 4003, 0L);

            // Name and trade name must each be 2 to 60 characters by
            // StringUtilsCustom.betweenInclusive, so a one-letter name adds 4004.
            addValidationError(!StringUtilsCustom.betweenInclusive(toma4.getXNome(), 2, 60), 4004);
            addValidationError(!StringUtilsCustom.betweenInclusive(toma4.getXFant(), 2, 60), 4005);

            // The address is read without a null check, so a toma4 is expected to carry enderToma.
            TEndereco enderToma = toma4.getEnderToma();
            addValidationError(!StringUtilsCustom.betweenInclusive(enderToma.getXLgr(), 2, 255), 4006);
            addValidationError(!StringUtilsCustom.betweenInclusive(enderToma.getNro(), 1, 60), 4007);
            // The complement allows 0 to 60 characters, so an empty complement passes where the
            // other address texts need at least 1 or 2.
            addValidationError(!StringUtilsCustom.betweenInclusive(enderToma.getXCpl(), 0, 60), 4008);
            addValidationError(!StringUtilsCustom.betweenInclusive(enderToma.getXBairro(), 2, 60), 4009);
            addValidationError(enderToma.getUF() == null, 4010);
            addValidationError(!StringUtilsCustom.betweenInclusive(enderToma.getXMun(), 2, 60), 4011);


            // The taker address municipality uses the same IBGE outcome mapping as the route, with
            // codes 4012 to 4015.
            switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(enderToma.getCMun(), -1),enderToma.getUF())) {
                case SIGLA_UF_INVALIDO:
                    addError(4012);
                    break;
                case CODIGO_CIDADE_INVALIDO:
                    addError(4013);
                    break;
                case CIDADE_NAO_PERTENCE_ESTADO:
                    addError(4014);
                    break;
                case CODIGO_IBGE_INVALIDO:
                    addError(4015);
                    break;
            }

            // CEP is optional: an empty value passes, otherwise it must be exactly 8 characters,
            // so a 9-character value with a hyphen fails with 4016.
            addValidationError(!StringUtilsCustom.isEmpty(enderToma.getCEP()) && !StringUtilsCustom.sizeEquals(enderToma.getCEP(), 8), 4016);

            // The code must be one of listaPaises, or 4017 is added.
            int codigoPais = NumberUtils.toInt(enderToma.getCPais());
            addValidationError(!listaPaises.contains(codigoPais), 4017);
            // For 1058 the country name is overwritten before the name check below, so any
            // supplied xPais for that code is replaced and then passes the 2 to 60 rule.
            if(codigoPais == 1058){
                enderToma.setXPais("BRASIL");
            }
            addValidationError(!StringUtilsCustom.isEmpty(enderToma.getXPais()) && !StringUtilsCustom.betweenInclusive(enderToma.getXPais(), 2, 60), 4018);

        }
    }

    /**
     * Non-numeric text becomes -1; the UF counts as valid only when TUf.getByCode returns a value.
     */
    private boolean isValidUf(String ufCode) {
        return TUf.getByCode(NumberUtils.toInt(ufCode, -1)) != null;
    }

    /**
     * Empty text and text longer than 60 characters share one branch, so either adds 3001 once.
     */
    private void validarNaturezaOperacao(TCTe.InfCte.Ide ide) {
        if (ValidatorUtils.empty(ide.getNatOp()) || !StringUtilsCustom.betweenInclusive(ide.getNatOp(), 1, 60)) {
            addError(3001);
        }
    }

    /**
     * CFOP must be four digits starting with 1, 2, 3, 5, 6 or 7 and not ending in 00: 5353 passes,
     * 5300 fails both alternatives for the last pair, and 4353 fails on the first digit; each
     * failure adds 14017.
     */
    private void validarCFOP(TCTe.InfCte.Ide ide) {
        if (!new RegexValidator("^[123567][0-9]([0-9][1-9]|[1-9][0-9])$").isValid(ide.getCFOP())) {
            addError(14017);
        }
    }

    /**
     * The series must come out as 0 or 1 to 999 after parsing and is then written back in
     * normalized form: '007' parses to 7 and is stored as '7'. Text that isn't a number becomes -1
     * and fails both the regex and the negative test below.
     */
    private void validarSerie(TCTe.InfCte.Ide ide) {
        Integer serie = NumberUtils.toInt(ide.getSerie(), -1);
        if (!new RegexValidator("^0$|^[1-9]{1}[0-9]{0,2}$").isValid(serie.toString())) {
            addError(3005);
        } else {
            ide.setSerie(serie.toString());
        }
        // séries 890 a 899 não são aceitas
        if (serie < 0 || (serie >= 890 && serie <= 899)) {
            // The range test runs after the write-back, so series 895 is stored as '895' and still
            // rejected.
            addError(3005);
        }
    }

    /**
     * Expects the pattern's date and time followed by an ISO offset such as -03:00 or Z; any
     * exception, whether from a null value or a ParseException, ends as 3006.
     */
    private void validarDataEmissao(TCTe.InfCte.Ide ide) {
        Date dhEmi;
        try {
            // A new formatter per call avoids sharing a SimpleDateFormat, which isn't thread-safe,
            // across calls on this component.
            dhEmi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(ide.getDhEmi());
        } catch (Exception e) {
            dhEmi = null;
        }
        if (dhEmi == null) {
            addError(3006);
        }
    }

    private void validarFormatoImpressao(TCTe.InfCte.Ide ide) {
        // The enum checks share one pattern: parse the field with -1 for non-numeric text, look it
        // up, and add the field's code when the lookup returns null; here it is 3007 for tpImp.
        TipoDACTE tipoDACTE = TipoDACTE.getByCode(NumberUtils.toInt(ide.getTpImp(), -1));
        if (tipoDACTE == null) {
            addError(3007);
        }
    }

    private void validarTipoEmissao(TCTe.InfCte.Ide ide) {
        // Same parse-and-lookup pattern, adding 3008 when TipoEmissaoCte has no match.
        TipoEmissaoCte emissaoCte = TipoEmissaoCte.porCodigo(NumberUtils.toInt(ide.getTpEmis(), -1));
        if (emissaoCte == null) {
            addError(3008);
        }
    }

    private void validarTipoAmbiente(TCTe.InfCte.Ide ide) {
        DocfiscalEnums.TipoAmbiente tpAmbiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(NumberUtils.toInt(ide.getTpAmb(), -1));
        if (tpAmbiente == null) {
            addError(3009);
        }
    }

    private void validarTipoCte(TCTe.InfCte.Ide ide) {
        FinalidadeCte tpCte = FinalidadeCte.getByCode(NumberUtils.toInt(ide.getTpCTe(), -1));
        if (tpCte == null) {
            addError(3010);
        }
    }

    private void validarDadosMunicipio(TCTe.InfCte.Ide ide) {
        // Maps the four CidadeIBGEValidation failure outcomes for the sending municipality to 3012
        // to 3015; a non-numeric code is passed as -1.
        switch (CidadeIBGEValidation.codigoCidadeIBGEIsValid(NumberUtils.toLong(ide.getCMunEnv(), -1),ide.getUFEnv())) {
            case SIGLA_UF_INVALIDO:
                addError(3012);
                break;
            case CODIGO_CIDADE_INVALIDO:
                addError(3013);
                break;
            case CIDADE_NAO_PERTENCE_ESTADO:
                addError(3014);
                break;
            case CODIGO_IBGE_INVALIDO:
                addError(3015);
                break;
        }
    }

    private void validarNomeMunicipio(TCTe.InfCte.Ide ide) {
        // The sending, start and end municipality names all use the 2 to 60 bound, with codes
        // 3016, 3025 and 3030.
        if (!StringUtilsCustom.betweenInclusive(ide.getXMunEnv(), 2, 60)) {
            addError(3016);
        }
    }

    private void validarTipoModal(TCTe.InfCte.Ide ide) {
        // Unlike the other enum checks, modal goes to TipoModal.getByCode as the raw field,
        // without being parsed to an int first.
        TipoModal tpModal = TipoModal.getByCode(ide.getModal());
        if (tpModal == null) {
            addError(3017);
        }
    }

    private void validarTipoServico(TCTe.InfCte.Ide ide) {
        TipoServicoCte tipoServico = TipoServicoCte.getByCode(NumberUtils.toInt(ide.getTpServ(), -1));
        if (tipoServico == null) {
            addError(3018);
        }
    }

    private void validarNomeMunicipioInicio(TCTe.InfCte.Ide ide) {
        if (!StringUtilsCustom.betweenInclusive(ide.getXMunIni(), 2, 60)) {
            addError(3025);
        }
    }

    private void validarNomeMunicipioFim(TCTe.InfCte.Ide ide) {
        if (!StringUtilsCustom.betweenInclusive(ide.getXMunFim(), 2, 60)) {
            addError(3030);
        }
    }

    private void validarTipoRetira(TCTe.InfCte.Ide ide) {
        // Same parse-and-lookup pattern as the other enum checks, adding 3031 when TipoRetira has
        // no match.
        TipoRetira tpRetirada = TipoRetira.getByCode(NumberUtils.toInt(ide.getRetira(), -1));
        if (tpRetirada == null) {
            addError(3031);
        }
    }

    private void validarDetalheRetira(TCTe.InfCte.Ide ide) {
        // The detail may be empty: 0 to 160 characters are allowed, so only longer text adds 3032.
        if (!StringUtilsCustom.betweenInclusive(ide.getXDetRetira(), 0, 160)) {
            addError(3032);
        }
    }

    private void validarNumeroNota(TCTe.InfCte.Ide ide) {
        // The number must lie in the 1 to 999999999 range that NumberUtilsCustom.between applies,
        // so 0 adds 3033.
        if (!NumberUtilsCustom.between(ide.getNCT(),1.0, 999999999.0)) {
            addError(3033);
        }
    }

    private void validarDadosContigencia(TCTe.InfCte.Ide ide) {
        // A justification of 15 to 256 characters is required only when tpEmis equals the FSDA or
        // EPEC code as text. The comparison is exact string equality with String.valueOf, so a
        // value with a leading zero or spaces does not trigger this check, even if it parses to
        // the same code in validarTipoEmissao.
        if((String.valueOf(TipoEmissaoCte.FSDA.getCodigo()).equals(ide.getTpEmis()) ||
          (String.valueOf(TipoEmissaoCte.EPEC.getCodigo()).equals(ide.getTpEmis()))) &&
          !StringUtilsCustom.betweenInclusive(ide.getXJust(), 15, 256)){
            addError(3035);
        }
    }
}
