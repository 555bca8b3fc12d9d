/*
 * Turns flat Model records (a header, item rows, installments, payments and referenced documents)
 * into the JAXB object tree of an NF-e. The tree covers identification, issuer, recipient,
 * delivery and pickup places, items with their tax groups, transport, billing, payment, totals and
 * additional info. Every method is static and mostly maps keys one to one, adding defaults, digit
 * stripping, zero padding and fixed decimal formatting on the way. State is shared only through
 * arguments: getProduto rewrites idDest and finNFe on the InfNFe's ide, and getImposto and
 * getImpostoDevol set flags on the DadosAuxiliaresWinthor that getIcmsTot later reads. Callers
 * therefore set ide, emit, dest and entrega on the InfNFe before calling getDetalhamento for each
 * item, and convert all items before getTotal.
 */
package br.com.miletix.docfiscal.domain.nfe.util;

import static br.com.miletix.docfiscal.framework.util.FormatUtils.formatDate;
import static br.com.miletix.docfiscal.framework.util.FormatUtils.formatDouble;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.cut;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.hasLength;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.hasText;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.isEmpty;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.lpadTo;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.removeNonNumber;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.removerCaracteresBranco;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.removerCaracteresEspeciais;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.string;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.trim;
import static org.apache.commons.collections.CollectionUtils.isNotEmpty;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoEmissao;
import br.com.miletix.docfiscal.domain.nf.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.envi.TEnderEmi;
import br.com.miletix.docfiscal.domain.nf.envi.TEndereco;
import br.com.miletix.docfiscal.domain.nf.envi.TInfRespTec;
import br.com.miletix.docfiscal.domain.nf.envi.TIpi;
import br.com.miletix.docfiscal.domain.nf.envi.TIpi.IPINT;
import br.com.miletix.docfiscal.domain.nf.envi.TIpi.IPITrib;
import br.com.miletix.docfiscal.domain.nf.envi.TLocal;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Dest;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.COFINSST;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS00;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS10;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS20;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS30;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS40;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS51;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS60;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS70;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMS90;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.ICMS.ICMSST;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.PIS.PISAliq;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.PIS.PISNT;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.PIS.PISOutr;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.PIS.PISQtde;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto.PISST;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Prod;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Prod.DetExport;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Prod.DetExport.ExportInd;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Emit;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Ide.NFref;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Ide.NFref.RefNFP;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Pag;
import br.com.miletix.docfiscal.domain.nf.envi.TVeiculo;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.FormaPagamento;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoEmissaoNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoFinalidadeEmissao;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoTributariaCOFINS;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoTributariaICMSSN;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoTributariaPIS;
import br.com.miletix.docfiscal.domain.responsaveltecnico.ResponsavelTecnico;
import br.com.miletix.docfiscal.framework.util.ANPUtils;
import br.com.miletix.docfiscal.framework.util.CfopUtils;
import br.com.miletix.docfiscal.framework.util.DadosAuxiliaresWinthor;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.NumberUtils;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * A Spring bean whose members are all static, so it works the same whether injected or called
 * through the class name; it holds no per-instance state, only the logger and the shared JAXB
 * factory declared near the end.
 */
@Component
public class NotaFiscalConverter {

    private static final Logger logger = LoggerFactory.getLogger(NotaFiscalConverter.class);

    /**
     * Copies header keys into a new DadosAuxiliaresWinthor. getDi and getAdi reuse it on an item
     * model, which works because getProduto first copies the import keys from the header holder
     * back into the item model under these same key names.
     */
    public static DadosAuxiliaresWinthor getDadosAuxiliaresWinthor(Model model) {

        DadosAuxiliaresWinthor dadosAuxiliaresWinthor = new DadosAuxiliaresWinthor();

        // movimento is kept as text in tipoNf; isMedicamento compares that text with "1" and "0"
        // to tell exit notes from entry notes.
        Long movimento = model.getLong("movimento");

        dadosAuxiliaresWinthor.setDataEmissao(model.getDate("dataHoraEmissao"));
        dadosAuxiliaresWinthor.setTipoNf(movimento != null ? movimento.toString() : null);
        dadosAuxiliaresWinthor.setCodigoCabecalho(model.getLong("numeroTransacao"));
        dadosAuxiliaresWinthor.setCodigoExportador(model.getStr("codigoExportador"));

        dadosAuxiliaresWinthor.setCodigoFabricanteExterior(model.getStr("codigoFabricanteEx"));

        dadosAuxiliaresWinthor.setCondVenda(model.getInt("condvenda"));
        dadosAuxiliaresWinthor.setDataDesembaraco(model.getDate("dataDesembaraco"));
        dadosAuxiliaresWinthor.setLocalDesembaraco(model.getStr("localDesembaraco"));

        // Only the digits of the import document number are kept, so a value such as 12/3456-7 is
        // stored as 1234567.
        String numDi = StringUtilsCustom.removeNonNumber(model.getStr("numDocImportacao"));
        dadosAuxiliaresWinthor.setNumeroDocImportacao(numDi);
        dadosAuxiliaresWinthor.setSiglaUFDesembaraco(model.getStr("siglaUfDesembaraco"));

        // Defaults to false so a missing codOperacao means a non-transfer note; the check below
        // ignores case, so "st" also marks a transfer.
        dadosAuxiliaresWinthor.setNotaTransferencia(false);
        dadosAuxiliaresWinthor.setCodFilial(model.getStr("codigoFilial"));

        if (model.getStr("codOperacao") != null) {
            dadosAuxiliaresWinthor.setNotaTransferencia(model.getStr("codOperacao").equalsIgnoreCase("ST"));
        }

        return dadosAuxiliaresWinthor;
    }

    /**
     * Returns null when both obscomplem and obsfisco are empty, and in that case the obsFisco and
     * obsCont lists are not attached either, even when they hold rows. Otherwise each present text
     * goes to its field and each non-empty list is mapped by getObsFisco or getObsCont and
     * appended.
     */
    public static TNFe.InfNFe.InfAdic getInfAdic(Model model, ListModel listFisco, ListModel listCont) {

        TNFe.InfNFe.InfAdic info = new TNFe.InfNFe.InfAdic();

        String complem = model.getStr("obscomplem");
        String fisco = model.getStr("obsfisco");

        if (StringUtilsCustom.isEmpty(complem) && StringUtilsCustom.isEmpty(fisco)) {
            return null;
        }

        if (!StringUtilsCustom.isEmpty(complem)) {
            info.setInfCpl(complem);
        }

        if (!StringUtilsCustom.isEmpty(fisco)) {
            info.setInfAdFisco(fisco);
        }

        if (CollectionUtils.isNotEmpty(listFisco)) {
            info.getObsFisco().addAll(getObsFisco(listFisco));
        }

        if (CollectionUtils.isNotEmpty(listCont)) {
            info.getObsCont().addAll(getObsCont(listCont));
        }

        return info;
    }

    /**
     * Maps each row's xCampo and xTexto as they are, keeping list order; an empty list gives an
     * empty result.
     */
    public static List<TNFe.InfNFe.InfAdic.ObsCont> getObsCont(ListModel list) {

        List<TNFe.InfNFe.InfAdic.ObsCont> listObsCont = new ArrayList<>();

        for (Model modelObsCont : list) {

            TNFe.InfNFe.InfAdic.ObsCont obsCont = new TNFe.InfNFe.InfAdic.ObsCont();

            obsCont.setXCampo(modelObsCont.getStr("xCampo"));
            obsCont.setXTexto(modelObsCont.getStr("xTexto"));

            listObsCont.add(obsCont);
        }

        return listObsCont;
    }

    /**
     * Same mapping as getObsCont, producing the fiscal-observation type instead.
     */
    public static List<TNFe.InfNFe.InfAdic.ObsFisco> getObsFisco(ListModel list) {

        List<TNFe.InfNFe.InfAdic.ObsFisco> listObsFisco = new ArrayList<>();

        for (Model modelObsFisco : list) {

            TNFe.InfNFe.InfAdic.ObsFisco obsFisco = new TNFe.InfNFe.InfAdic.ObsFisco();

            obsFisco.setXCampo(modelObsFisco.getStr("xCampo"));
            obsFisco.setXTexto(modelObsFisco.getStr("xTexto"));

            listObsFisco.add(obsFisco);
        }

        return listObsFisco;
    }

    /**
     * Builds the export group only when siglaUfDesembaraco maps to a TUf and localDesembaraco has
     * text; otherwise it returns null and the group is left out of the note.
     */
    public static TNFe.InfNFe.Exporta getExporta(Model model) {

        TUf uf = TUf.fromValue(model.getStr("siglaUfDesembaraco"));
        String local = model.getStr("localDesembaraco");

        TNFe.InfNFe.Exporta exporta = null;

        if (uf != null && StringUtilsCustom.hasText(local)) {

            exporta = new TNFe.InfNFe.Exporta();

            exporta.setUFSaidaPais(uf);
            exporta.setXLocExporta(local);
        }

        return exporta;
    }

    /**
     * getIcmsTot depends on flags that per-item conversion stored in dadosWinthor, so this must
     * run after every item has gone through getDetalhamento.
     */
    public static TNFe.InfNFe.Total getTotal(Model model, DadosAuxiliaresWinthor dadosWinthor) {

        TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();

        total.setICMSTot(NotaFiscalConverter.getIcmsTot(model, dadosWinthor));
        total.setISSQNtot(NotaFiscalConverter.getIssqnTot(model));
        total.setRetTrib(NotaFiscalConverter.getRetTrib(model));

        return total;
    }

    private static TNFe.InfNFe.Total.RetTrib getRetTrib(Model model) {
        return null;
    }

    private static TNFe.InfNFe.Total.ISSQNtot getIssqnTot(Model model) {
        return null;
    }

    /**
     * Returns null for an empty installment list. Otherwise the fat group receives the sums of
     * valor and valordesc over all rows, and one dup is appended per row in list order. Example:
     * rows with valor 100 and valordesc 5, and valor 50 and valordesc 0, give sums 150 and 5 for
     * getFat.
     */
    public static TNFe.InfNFe.Cobr getCobr(ListModel listModel, String nF, boolean gerarDescontoFinanceiro) {

        if (listModel.isEmpty()) {
            return null;
        }

        TNFe.InfNFe.Cobr cobr = new TNFe.InfNFe.Cobr();

        double vnf = 0d;
        double vdesc = 0d;

        for (Model model : listModel) {
            vnf += model.getDou("valor");
            vdesc += model.getDou("valordesc");
        }

        cobr.setFat(getFat(formatDouble(vnf), formatDouble(vdesc), nF, gerarDescontoFinanceiro));

        if (isNotEmpty(listModel)) {

            for (Model model : listModel) {
                cobr.getDup().add(getDup(model, gerarDescontoFinanceiro));
            }

        }

        return cobr;
    }

    /**
     * Builds one installment. The due date is written as yyyy-MM-dd only when dtvenc is present.
     * With gerarDescontoFinanceiro the value is valor minus valordesc, otherwise plain valor;
     * valor 50 with valordesc 2 gives 48 with the flag and 50 without it.
     */
    private static TNFe.InfNFe.Cobr.Dup getDup(Model model, boolean gerarDescontoFinanceiro) {

        logger.debug("Buscando duplicatas da nota fiscal");

        TNFe.InfNFe.Cobr.Dup dup = new TNFe.InfNFe.Cobr.Dup();

        String dataVenc;
        Object data = model.get("dtvenc");
        if (data != null) {
            dataVenc = FormatUtils.formatDate((Date) model.get("dtvenc"), "yyyy-MM-dd");
            dup.setDVenc(dataVenc == "" ? null : dataVenc);
        }

        // numprest falls back to X, and the next line applies the same fallback so a null or empty
        // number still ends as X.
        String nDup = StringUtilsCustom.fallback(model.getStr("numprest"), "X");
        dup.setNDup((nDup != null && !nDup.equals("")) ? nDup : "X");

        double vDup = model.getDou("valor");
        double vDesc = model.getDou("valordesc");

        vDup = vDup - vDesc;

        String valorDup;
        if (gerarDescontoFinanceiro) {
            valorDup = formatDouble(vDup);

        } else {
            valorDup = FormatUtils.formatDouble(model.getDou("valor"));
        }

        dup.setVDup(valorDup.isEmpty() ? null : valorDup);

        return dup;
    }

    /**
     * The discount applies only when vlDesc parses above zero and the flag is set: vDesc becomes
     * vlDesc and vLiq becomes vlNF minus vlDesc. In every other case vDesc is 0 and vLiq is vlNF.
     * vOrig is always vlNF, or 0 when vlNF is not positive. Example: vlNF 150, vlDesc 5, flag on
     * gives vOrig 150, vDesc 5, vLiq 145; flag off gives vDesc 0 and vLiq 150.
     */
    public static TNFe.InfNFe.Cobr.Fat getFat(String vlNF, String vlDesc, String numeroNF, boolean gerarDescontoFinanceiro) {

        logger.debug("Buscando faturas da nota fiscal");

        TNFe.InfNFe.Cobr.Fat fat = new TNFe.InfNFe.Cobr.Fat();

        fat.setNFat(numeroNF);

        if (NumberUtils.toDouble(vlDesc) > 0) {

            if (gerarDescontoFinanceiro) {
                fat.setVDesc(vlDesc);
                // A non-positive vlNF counts as 0 in the subtraction that follows.
                String vLiq = NumberUtils.toDouble(vlNF) > 0 ? vlNF : "0";
                double vLiqD = NumberUtils.toDouble(vLiq) - NumberUtils.toDouble(vlDesc);

                fat.setVLiq(formatDouble(vLiqD));
            } else {
                fat.setVDesc("0");
                fat.setVLiq(NumberUtils.toDouble(vlNF) > 0 ? vlNF : "0");
            }

        } else {
            fat.setVDesc("0");
            fat.setVLiq(NumberUtils.toDouble(vlNF) > 0 ? vlNF : "0");
        }

        fat.setVOrig(NumberUtils.toDouble(vlNF) > 0 ? vlNF : "0");

        return fat;
    }

    /**
     * Returns the transport ICMS retention group only when percRetencaoIcmsTransp is above zero
     * and cfopTransp is not empty; otherwise null, which leaves the group out of transp.
     */
    public static TNFe.InfNFe.Transp.RetTransp getRetTransp(Model model) {

        logger.debug("Gerando grupo de Retenção ICMS transporte da nota fiscal");

        TNFe.InfNFe.Transp.RetTransp retTransp = null;
        double percRetICms = model.getDou("percRetencaoIcmsTransp");

        if (percRetICms > 0d && !StringUtilsCustom.isEmpty(model.getStr("cfopTransp"))) {
            retTransp = new TNFe.InfNFe.Transp.RetTransp();
            retTransp.setVServ(formatDouble(model.getDou("valorServicoTransp")));
            retTransp.setVBCRet(formatDouble(model.getDou("baseRetencaoIcmsTransp")));
            retTransp.setPICMSRet(formatDouble(percRetICms));
            retTransp.setVICMSRet(formatDouble(model.getDou("valorRetencaoIcmsTransp")));
            retTransp.setCFOP(model.getStr("cfopTransp"));
            retTransp.setCMunFG(model.getStr("codMunFatoGeradorTransp"));
        }

        return retTransp;
    }

    /**
     * Freight modality comes from modalidadeFrete unless forced to 9, the carrier and retention
     * groups come from getTransporta and getRetTransp, and one volume group is always added. Vagão
     * and balsa are explicitly cleared.
     */
    public static TNFe.InfNFe.Transp getTransp(Model model, String finalidadeNFe, boolean operacaoInterestadual, boolean possuiAnp, boolean gerarGrupoVeicTransp) {

        TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();
        Integer modFrete = model.getInt("modalidadeFrete");
        // Complementary and adjustment notes are treated as having no freight, whatever
        // modalidadeFrete holds.
        boolean semFrete = finalidadeNFe.equals(TipoFinalidadeEmissao.COMPLEMENTAR.getCodigoStr()) || finalidadeNFe.equals(TipoFinalidadeEmissao.AJUSTE.getCodigoStr());

        if (modFrete == null || semFrete) {
            // Sem modalidade informada, ou notas complementares e de ajuste: modalidade 9
            transp.setModFrete("9");
        } else {
            transp.setModFrete(modFrete.toString());
        }

        transp.setTransporta(NotaFiscalConverter.getTransporta(model));
        transp.setRetTransp(NotaFiscalConverter.getRetTransp(model));

        // The first clause together with !possuiAnp reduces to: a vehicle group only when the
        // operation is not interstate, no ANP product is present, gerarGrupoVeicTransp is set and
        // modFrete is neither 2 nor 9. getTVeiculo can still return null when no plate is given.
        if ((!operacaoInterestadual || possuiAnp) && !transp.getModFrete().equals("2") && !transp.getModFrete().equals("9") && !possuiAnp && gerarGrupoVeicTransp) {
            transp.setVeicTransp(NotaFiscalConverter.getTVeiculo(model));
        }

        transp.setVagao(null);
        transp.setBalsa(null);
        // Exactly one volume group is added, built entirely from header fields.
        transp.getVol().add(NotaFiscalConverter.getVol(model));

        return transp;
    }

    /**
     * Species, brand and numbering are set only when they have text. Gross and net weights are
     * always set with three decimals, and qVol only for a positive numvol, formatted with zero
     * decimals.
     */
    private static TNFe.InfNFe.Transp.Vol getVol(Model model) {

        TNFe.InfNFe.Transp.Vol vol = new TNFe.InfNFe.Transp.Vol();

        String esp = model.getStr("especievolume");
        if (StringUtilsCustom.hasText(esp)) {
            vol.setEsp(esp);
        }

        String marca = model.getStr("marcavolume");
        if (StringUtilsCustom.hasText(marca)) {
            vol.setMarca(marca);
        }

        String nvol = model.getStr("nvol");
        if (StringUtilsCustom.hasText(nvol)) {
            vol.setNVol(nvol);
        }

        vol.setPesoB(FormatUtils.formatDouble(model.getDou("pesoBruto"), 3));
        vol.setPesoL(FormatUtils.formatDouble(model.getDou("pesoLiquido"), 3));
        Double numvol = model.getDou("numvol");

        if (numvol > 0) {
            vol.setQVol(formatDouble(numvol, 0));
        }

        return vol;
    }

    /**
     * Returns null when there is no plate. RNTC is left null.
     */
    private static TVeiculo getTVeiculo(Model model) {

        String placa = model.getStr("placa");

        if (!StringUtilsCustom.hasText(placa)) {
            return null;
        }

        // Removes every character other than uppercase A-Z and digits, so ABC-1D23 becomes ABC1D23
        // and lowercase letters are dropped as well.
        placa = placa.replaceAll("[^A-Z0-9]", "");

        TVeiculo veic = new TVeiculo();

        veic.setPlaca(placa);
        veic.setUF(TUf.fromValue(model.getStr("placaUf")));
        veic.setRNTC(null);

        return veic;
    }

    /**
     * Returns null when the carrier document has no digits, so a carrier without CNPJ or CPF is
     * omitted entirely. A carrier in UF EX gets CNPJ, CPF and IE cleared; otherwise
     * NfeUtils.isCnpj decides whether the digits go to CNPJ or CPF.
     */
    private static TNFe.InfNFe.Transp.Transporta getTransporta(Model model) {

        TNFe.InfNFe.Transp.Transporta transporta = new TNFe.InfNFe.Transp.Transporta();
        String cpfCnpj = model.getStr("cnpjTransportador");

        cpfCnpj = StringUtilsCustom.removeNonNumber(cpfCnpj);

        if (!StringUtilsCustom.hasText(cpfCnpj)) {
            return null;
        }

        String ie = StringUtilsCustom.string(model.getStr("ieTransportador"));
        String ieNumerico = StringUtilsCustom.removeNonNumber(model.getStr("ieTransportador"));

        // True when the IE has digits or its text starts with ISE in any case; a value like Isento
        // has no digits and is caught only by the prefix, becoming ISENTO below.
        boolean consideraIE = !StringUtilsCustom.isEmpty(ieNumerico) || ie.toUpperCase().startsWith("ISE");

        if (consideraIE) {

            if (ie.toUpperCase().startsWith("ISE")) {

                transporta.setIE("ISENTO");

            } else {

                transporta.setIE(ieNumerico);
            }

        }

        TUf uf = TUf.fromValue(model.getStr("estadoTransportador"));

        transporta.setUF(uf);

        // Foreign carriers carry no Brazilian document or IE, so all three are cleared here even
        // though IE may have been set a few lines above.
        if (uf != null && uf == TUf.EX) {

            transporta.setCNPJ(null);
            transporta.setCPF(null);
            transporta.setIE(null);

        } else if (NfeUtils.isCnpj(cpfCnpj)) {

            transporta.setCNPJ(cpfCnpj);

        } else {

            transporta.setCPF(cpfCnpj);
        }

        // The address is passed through cut with a limit of 60 before trimming, and the city gets
        // the same limit; a blank address or name ends as null so the tag is left out.
        String endereco = string(cut(model.getStr("endTransportador"), 60)).trim();
        String nome = string(model.getStr("transportador")).trim();

        transporta.setXEnder(StringUtils.hasText(endereco) ? endereco : null);
        transporta.setXMun(cut(model.getStr("cidadeTransportador"), 60));
        transporta.setXNome(StringUtils.hasText(nome) ? nome : null);

        return transporta;
    }

    /**
     * Every total is copied from a header key and formatted; nothing is recomputed from the items.
     * Only the interstate partilha totals and the returned-IPI total depend on what the item
     * conversion recorded in dadosWinthor.
     */
    private static TNFe.InfNFe.Total.ICMSTot getIcmsTot(Model model, DadosAuxiliaresWinthor dadosWinthor) {

        TNFe.InfNFe.Total.ICMSTot icms = new TNFe.InfNFe.Total.ICMSTot();

        icms.setVBC(formatDouble(model.getDou("baseIcms")));
        icms.setVBCST(formatDouble(model.getDou("baseIcmsSt")));
        icms.setVCOFINS(formatDouble(model.getDou("valorCofins")));
        icms.setVDesc(formatDouble(model.getDou("valorDesconto")));

        double valorFrete = model.getDou("valorFrete");

        icms.setVFrete(formatDouble(valorFrete));
        icms.setVICMS(formatDouble(model.getDou("valorIcms")));
        icms.setVICMSDeson(formatDouble(model.getDou("valorTotalDesonerado")));
        icms.setVII(formatDouble(model.getDou("valorIi")));
        icms.setVIPI(formatDouble(model.getDou("valorIpi")));
        icms.setVNF(formatDouble(model.getDou("valorTotal")));
        icms.setVOutro(formatDouble(model.getDou("valorOutro")));
        icms.setVPIS(formatDouble(model.getDou("valorPis")));
        icms.setVProd(formatDouble(model.getDou("valorTotalProdutos")));
        icms.setVSeg(formatDouble(model.getDou("valorTotalSeguro")));
        icms.setVST(formatDouble(model.getDou("valorIcmsSt")));
        icms.setVTotTrib(formatDouble(model.getDou("vltotalimpostos")));

        // This flag is set by getImposto when any item produced an ICMSUFDest group; for Simples
        // Nacional issuers the three partilha totals are written as zero regardless of the header
        // values.
        if (dadosWinthor.isPossuiItemComPartilhaIcms()) {
            Double vFCPUFDest = dadosWinthor.isSimplesNacional() ? 0d : model.getDou("vlfcppart");
            Double vICMSUFDest = dadosWinthor.isSimplesNacional() ? 0d : model.getDou("vlicmspartdest");
            Double vICMSUFRemet = dadosWinthor.isSimplesNacional() ? 0d : model.getDou("vlicmspartrem");

            icms.setVFCPUFDest(formatDouble(vFCPUFDest));
            icms.setVICMSUFDest(formatDouble(vICMSUFDest));
            icms.setVICMSUFRemet(formatDouble(vICMSUFRemet));
        }

        icms.setVFCP(formatDouble(model.getDou("vlacrescimofuncep")));
        icms.setVFCPST(formatDouble(model.getDou("vlfecp")));

        // The retained FCP-ST total falls back to zero when the header value is not positive, so
        // the tag is always present.
        if (model.getDou("totalFcpStRetPcest") > 0) {
            icms.setVFCPSTRet(formatDouble(model.getDou("totalFcpStRetPcest")));
        } else {
            icms.setVFCPSTRet(formatDouble(0d));
        }

        // Set by getImpostoDevol for any item with a returned-IPI group; without such an item the
        // total is zero.
        if (dadosWinthor.isPossuiItemIpiDevol()) {
            icms.setVIPIDevol(formatDouble(model.getDou("valorIpiDevolvido")));
        } else {
            icms.setVIPIDevol(formatDouble("0.00"));
        }

        return icms;
    }

    /**
     * Picks one reference type per row, in this order: an access key with text gives refNFe;
     * series CF or CP, or docref 5, gives refECF; docref 4 gives refNFP; anything else gives
     * refNF. Each row yields exactly one NFref, in input order.
     */
    public static List<TNFe.InfNFe.Ide.NFref> getNfref(ListModel notaReferenciada, TNFe.InfNFe.Ide ide) {

        List<TNFe.InfNFe.Ide.NFref> list = new ArrayList<TNFe.InfNFe.Ide.NFref>();

        for (Model model : notaReferenciada) {

            logger.debug("Nota referenciada: " + model);

            NFref nFref = new NFref();
            String chave = model.getStr("chaveAcesso");

            // An access key wins over every other hint, even when the series or docref would also
            // match another branch.
            if (StringUtilsCustom.hasText(chave)) {

                nFref.setRefNFe(chave);

            } else if ("CF".equals(model.getStr("serie")) || "CP".equals(model.getStr("serie")) || model.getInt("docref") == 5) {

                nFref.setRefECF(getRefECF(new ModelWrapper(model), ide));

            } else if (model.getInt("docref") == 4) {

                nFref.setRefNFP(getRefNFP(new ModelWrapper(model)));

            } else {

                nFref.setRefNF(getRefNf(new ModelWrapper(model), ide));
            }

            list.add(nFref);
        }

        return list;
    }

    /**
     * cUF is the IBGE code of siglaUf and stays unset when the acronym does not map. AAMM is the
     * emission date as yyMM. The model is left-padded to two characters, so 4 becomes 04, and
     * serie is read as an integer and printed unpadded.
     */
    private static RefNFP getRefNFP(ModelWrapper model) {

        RefNFP refNfp = new TNFe.InfNFe.Ide.NFref.RefNFP();

        String siglaUf = model.getStr("siglaUf");
        TUf tUf = TUf.fromValue(siglaUf);

        if (tUf != null) {
            refNfp.setCUF(tUf.getIbgeCode().toString());
        }

        refNfp.setAAMM(FormatUtils.formatDate((Date) model.get("dataEmissao"), "yyMM"));

        // Length decides the document type: more than 11 characters goes to CNPJ, so a 14-digit
        // value is a CNPJ and an 11-digit one a CPF.
        if (StringUtilsCustom.length(model.getStr("cnpjE")) > 11) {
            refNfp.setCNPJ(model.getStr("cnpjE"));
        } else {
            refNfp.setCPF(model.getStr("cnpjE"));
        }

        refNfp.setIE(model.getStr("ie"));
        refNfp.setMod(StringUtilsCustom.lpadTo(model.getStr("modelo"), 2, '0'));
        refNfp.setSerie(model.getInt("serie").toString());
        refNfp.setNNF(model.getStr("numeroNota"));

        return refNfp;
    }

    /**
     * Copies the model and ECF sequence number as text and builds the COO from numeroNota.
     */
    private static TNFe.InfNFe.Ide.NFref.RefECF getRefECF(Model model, TNFe.InfNFe.Ide ide) {

        TNFe.InfNFe.Ide.NFref.RefECF refEcf = new TNFe.InfNFe.Ide.NFref.RefECF();

        refEcf.setMod(model.getStr("modelo"));
        // numeroNota is formatted with zero decimals and left-padded with zeros to six characters,
        // so a COO of 123 becomes 000123.
        refEcf.setNCOO(StringUtilsCustom.lpadTo(FormatUtils.formatDouble(model.getStr("numeroNota"), 0), 6, '0'));
        refEcf.setNECF(model.getStr("numseqecf"));

        return refEcf;
    }

    /**
     * Unlike getRefNFP, cnpjE always goes to CNPJ and the model is copied unpadded; cUF follows
     * the same IBGE lookup.
     */
    private static TNFe.InfNFe.Ide.NFref.RefNF getRefNf(Model model, TNFe.InfNFe.Ide ide) {

        TNFe.InfNFe.Ide.NFref.RefNF refNf = new TNFe.InfNFe.Ide.NFref.RefNF();

        refNf.setAAMM(FormatUtils.formatDate((Date) model.get("dataEmissao"), "yyMM"));
        refNf.setCNPJ(model.getStr("cnpjE"));

        String siglaUf = model.getStr("siglaUf");
        TUf tUf = TUf.fromValue(siglaUf);

        if (tUf != null) {
            refNf.setCUF(tUf.getIbgeCode().toString());
        }

        refNf.setMod(model.getStr("modelo"));
        refNf.setNNF(model.getStr("numeroNota"));

        // A series that cannot be read is caught and logged at debug level, leaving serie unset
        // instead of failing the whole note.
        try {
            refNf.setSerie(model.getInt("serie").toString());
        } catch (Exception e) {
            logger.debug("Erro ao gerar serie nf referenciada", e);
        }

        return refNf;
    }

    /**
     * Checks only the first ICMS group present, in the order 10, 30, 60, 70, 90, SN102. It is true
     * when that group's ST value (retained ST for 60) parses above zero, or for SN102 when the
     * CSOSN matches the SITUACAO103, SITUACAO300 or SITUACAO400 code. Any other group, such as
     * ICMS00, yields false.
     */
    private static boolean isICMSValido(ICMS icms) {

        if (null != icms.getICMS10()) {

            if (NumberUtils.toDouble(icms.getICMS10().getVICMSST()) > 0) {
                return true;
            }

        } else if (null != icms.getICMS30()) {

            if (NumberUtils.toDouble(icms.getICMS30().getVICMSST()) > 0) {
                return true;
            }

        } else if (null != icms.getICMS60()) {

            if (NumberUtils.toDouble(icms.getICMS60().getVICMSSTRet()) > 0) {
                return true;
            }

        } else if (null != icms.getICMS70()) {

            if (NumberUtils.toDouble(icms.getICMS70().getVICMSST()) > 0) {
                return true;
            }

        } else if (null != icms.getICMS90()) {

            if (NumberUtils.toDouble(icms.getICMS90().getVICMSST()) > 0) {
                return true;
            }
        } else if (null != icms.getICMSSN102()) {
            if (icms.getICMSSN102().getCSOSN().equals(TipoSituacaoTributariaICMSSN.SITUACAO103.getCodigoStr())
                || icms.getICMSSN102().getCSOSN().equals(TipoSituacaoTributariaICMSSN.SITUACAO300.getCodigoStr())
                || icms.getICMSSN102().getCSOSN().equals(TipoSituacaoTributariaICMSSN.SITUACAO400.getCodigoStr())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only when indIEDest is "2", and returns the same InfNFe after modifying it. dest must
     * be present. The UF checked is read from the destination's address.
     */
    public static TNFe.InfNFe getIeDest(TNFe.InfNFe infNFe) {

        if (!infNFe.getDest().getIndIEDest().equals("2")) {
            return infNFe;
        }

        Emit emit = infNFe.getEmit();
        // The destination address must carry a UF, since value() is called on it.
        String ufDestinatario = infNFe.getDest().getEnderDest().getUF().value();
        String IEISENTO = "ISENTO";
        boolean icmsValido = false;

        // Scans each item's imposto content; the first item whose ICMS passes isICMSValido ends
        // both loops, and an empty item list leaves icmsValido false.
        if (!infNFe.getDet().isEmpty()) {

            for (TNFe.InfNFe.Det detalhamento : infNFe.getDet()) {

                List<JAXBElement<?>> content = detalhamento.getImposto().getContent();

                for (JAXBElement<?> jaxbElement : content) {

                    Object element = jaxbElement.getValue();
                    Class<?> elementType = jaxbElement.getDeclaredType();

                    // The imposto content mixes vTotTrib, ICMS, IPI, PIS and other elements, so
                    // only entries declared as ICMS are inspected.
                    if (elementType != ICMS.class) {
                        continue;
                    }

                    ICMS icms = (ICMS) element;

                    if (isICMSValido(icms)) {
                        icmsValido = true;
                        break;
                    }
                }

                if (icmsValido) {
                    break;
                }
            }
        }

        if (isUFValidaIeDest(ufDestinatario) && !icmsValido) {

            // UFs listadas e sem ICMS ST nos itens: IE não é informada
            infNFe.getDest().setIE(null);

        } else {

            // Demais casos: IE informada com o literal "ISENTO"
            infNFe.getDest().setIE(IEISENTO);
        }

        return infNFe;
    }

    /**
     * True only for the twelve acronyms listed, compared with TUf.value(), so the argument must be
     * in the same form, for example SP. uf must be non-null since equals is called on it.
     */
    public static Boolean isUFValidaIeDest(String uf) {
        return uf.equals(TUf.AM.value()) || uf.equals(TUf.BA.value()) || uf.equals(TUf.CE.value()) || uf.equals(TUf.GO.value()) || uf.equals(TUf.MG.value())
            || uf.equals(TUf.MS.value()) || uf.equals(TUf.MT.value()) || uf.equals(TUf.PA.value()) || uf.equals(TUf.PE.value()) || uf.equals(TUf.RN.value())
            || uf.equals(TUf.SE.value()) || uf.equals(TUf.SP.value());
    }

    /**
     * Builds ide from the header. Emission and departure times come from the EPEC registration, a
     * preformatted override, or header dates; contingency types may then overwrite them. idDest is
     * decided last from dest, emit, item CFOPs and the delivery place, with early returns that
     * keep the default when any needed UF is unknown.
     */
    public static TNFe.InfNFe.Ide getIde(Model model) {

        TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();

        // movimento must be present, since toString is called on it; its text becomes tpNF.
        String tipoMov = model.getLong("movimento").toString();
        ide.setTpNF(tipoMov);
        ide.setTpEmis(model.getStr("tipoEmissao"));

        // tpEmis must be present, since equals is called on it.
        if (ide.getTpEmis().equals(TipoEmissao.EPEC.getCodigoStr())) {
            ide.setDhEmi(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(model.getDate("datahoraregistroepec")));
            ide.setDhSaiEnt(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(model.getDate("datahoraregistroepec")));
        } else {
            // A novoDhEmi string is passed through untouched, so it must already be in the
            // timezone pattern used elsewhere.
            if (ValidatorUtils.notEmpty(model.getStr("novoDhEmi"))) {
                ide.setDhEmi(model.getStr("novoDhEmi"));
            } else {
                ide.setDhEmi(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(model.getDate("dataHoraEmissao")));
            }

            if (ValidatorUtils.notEmpty(model.getStr("novoDhEmiEntrega"))) {
                ide.setDhSaiEnt(model.getStr("novoDhEmiEntrega"));
            } else {
                // Without novoDhEmiEntrega or dataHoraEntrega the departure time stays unset,
                // which later decides how the contingency branch treats it.
                Date dataSaida = model.getDate("dataHoraEntrega");
                if (dataSaida != null) {
                    ide.setDhSaiEnt(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(dataSaida));
                }
            }
        }

        ide.setTpImp(model.getStr("tipoDanfe"));
        ide.setNatOp(model.getStr("naturezaOp"));

        // The series keeps digits only; when none remain the value -1 is used.
        String serie = StringUtilsCustom.removeNonNumber(model.getStr("serie"));

        if (StringUtilsCustom.isEmpty(serie)) {
            serie = "-1";
        }

        ide.setSerie(serie);
        String procEmi = "0";
        ide.setProcEmi(procEmi);
        ide.setVerProc(ConfiguracaoBs.versaoEmissor());

        // A normal finalidade becomes devolução when the header CFOP is a return, as decided by
        // parseFinalidade.
        String finalidade = parseFinalidade(model.getStr("codigoFiscal"), model.getStr("finalidade"));
        ide.setFinNFe(finalidade);

        ide.setNNF(model.getStr("numeroNota"));

        // Adjustment notes carry no departure time, even one set above.
        if (DocfiscalEnums.TipoFinalidadeEmissao.AJUSTE.getCodigoStr().equals(finalidade)) {
            ide.setDhSaiEnt(null);
        }

        TipoEmissaoNFe tipoEmissao = TipoEmissaoNFe.porCodigo(ide.getTpEmis());

        // For non-normal emission with dthoraContingencia, types other than EPEC move dhEmi, and
        // dhSaiEnt when already set, to that instant, while EPEC keeps its registration times but
        // still records the instant as dhCont. Without the date, dhCont copies dhEmi. The
        // justification goes through removerCaracteresEspeciais and removerCaracteresBranco.
        if (tipoEmissao != null && tipoEmissao != TipoEmissaoNFe.NORMAL) {

            String dhCont = null;
            SimpleDateFormat sd = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
            Date dataCont = model.getDate("dthoraContingencia");

            if (ValidatorUtils.notNull(dataCont)) {

                dhCont = sd.format(dataCont);

                if (tipoEmissao != DocfiscalEnums.TipoEmissaoNFe.EPEC) {

                    ide.setDhEmi(dhCont);

                    if (!StringUtilsCustom.isEmpty(ide.getDhSaiEnt())) {
                        ide.setDhSaiEnt(dhCont);
                    } else {
                        // dhEmi already holds the contingency instant at this point, so this
                        // reassignment leaves dhCont with the same value.
                        dhCont = ide.getDhEmi();
                    }
                }

            } else {
                dhCont = ide.getDhEmi();
            }

            ide.setDhCont(dhCont);
            ide.setXJust(StringUtilsCustom.removerCaracteresBranco(StringUtilsCustom.removerCaracteresEspeciais(model.getStr("justificativa"), false, true)));
        }

        String indPresenca = model.getStr("indicadorPresenca");
        // indPres defaults to 9 when missing or empty.
        ide.setIndPres((indPresenca != null && !indPresenca.isEmpty()) ? indPresenca : "9");
        
        ide.setCMunFG(model.getStr("codigoMunicipioE"));
        // cUF stays unset when siglaUfE does not map to a TUf; gerarCodigoBeneficio later parses
        // cUF as an integer, so item conversion needs a mapped issuer UF.
        TUf cUf = TUf.fromValue(model.getStr("siglaUfE"));

        if (cUf != null) {
            ide.setCUF(cUf.getIbgeCode().toString());
        }

        ide.setMod(model.getStr("modelo"));
        ide.setTpAmb(model.getStr("ambiente"));

        // Only in tpAmb 2: indIntermed is set to 0 for indPres 1, 2, 3, 4 or 9, and any other
        // indPres leaves it unset.
        if ("2".equals(ide.getTpAmb())) {

            if ("1".equals(ide.getIndPres()) || "2".equals(ide.getIndPres()) || "3".equals(ide.getIndPres()) || "4".equals(ide.getIndPres()) || "9".equals(ide.getIndPres())) {
                ide.setIndIntermed("0");
            }
        }

        // dest, emit and entrega are built here only to decide idDest; they are not attached to
        // ide, so the caller builds its own.
        TNFe.InfNFe.Dest dest = NotaFiscalConverter.getDest(model);
        TNFe.InfNFe.Emit emit = NotaFiscalConverter.getEmit(model);
        TLocal entr = getEntrega(model);

        // indFinal is 1 only for consumidorFinal S. idDest starts at 1 and the code below can only
        // move it to 2 or 3.
        ide.setIndFinal("S".equals(model.getStr("consumidorFinal")) ? "1" : "0");
        ide.setIdDest("1");

        // Without a dest, or later with an unmapped dest or emit UF, the method returns with
        // idDest still 1.
        if (dest == null) {
            return ide;
        }

        TUf uf = dest.getEnderDest().getUF();

        if (uf == null) {
            return ide;
        }

        // Foreign destination: a final consumer keeps 1, anything else becomes 3.
        if (uf == TUf.EX) {

            if (ide.getIndFinal().equals("1")) {
                ide.setIdDest("1");
            } else {
                ide.setIdDest("3");
            }

        } else {

            TUf ufEmit = emit.getEnderEmit().getUF();

            if (ufEmit == null) {
                return ide;
            }

            // With an item list, any CFOP starting with 6 or 2 sets idDest 2 and the UF comparison
            // is skipped. Without items, the dest UF is compared with the emit UF when there is no
            // delivery place, otherwise the delivery UF is compared instead.
            if (ValidatorUtils.notEmpty(model.getListModel("listaprodutos"))) {

                for (Model item : model.getListModel("listaprodutos")) {

                    // Each non-null CFOP must have at least one character, since its first
                    // character is taken.
                    if (ValidatorUtils.notNull(item.getStr("cfop")) && (item.getStr("cfop").substring(0, 1).equals("6") || item.getStr("cfop").substring(0, 1).equals("2"))) {

                        ide.setIdDest("2");
                        break;
                    }
                }

            } else if (entr == null) {

                if (!uf.name().equals(ufEmit.name())) {
                    ide.setIdDest("2");
                }

            } else if (!StringUtilsCustom.isEmpty(entr.getUF()) && !entr.getUF().name().equals(ufEmit.name())) {
                ide.setIdDest("2");
            }
        }

        return ide;
    }

    /**
     * Only a NORMAL finalidade can change: it becomes DEVOLUCAO when CfopUtils.isDevolRetorno
     * accepts the CFOP. Any other finalidade is returned unchanged.
     */
    public static String parseFinalidade(String cfop, String finalidade) {

        if (DocfiscalEnums.TipoFinalidadeEmissao.NORMAL.getCodigoStr().equals(finalidade)) {
            if (CfopUtils.isDevolRetorno(cfop)) {
                return DocfiscalEnums.TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr();
            }
        }
        return finalidade;
    }

    /**
     * A CFOP that fails to parse, including null, counts as 0 and leaves idDest unchanged.
     */
    public static String parseIdDest(String cfop, String idDest) {

        int codFiscal = 0;

        try {
            codFiscal = Integer.valueOf(cfop);
        } catch (Exception e) {
            codFiscal = 0;
        }

        // CFOPs above 6999, or from 3000 to 4999, force 3. Examples: 7101 and 3102 give 3, while
        // 5102 and 6102 return the idDest passed in. The method never lowers a 3.
        if (codFiscal > 6999 || (codFiscal > 2999 && codFiscal < 5000)) {
            idDest = "3";
        }

        return idDest;
    }

    /**
     * CNPJ digits are used when present, otherwise CPF digits. IEST and IM are set only when
     * present, CNAE only alongside an IM, and the fantasy name only when not empty. The address
     * number falls back to 0 when it has no digits.
     */
    public static TNFe.InfNFe.Emit getEmit(Model model) {

        Emit emit = new Emit();

        emit.setCNPJ(StringUtilsCustom.removeNonNumber(model.getStr("cnpjE")));

        if (!StringUtilsCustom.hasText(emit.getCNPJ())) {
            emit.setCPF(StringUtilsCustom.removeNonNumber(model.getStr("cpfE")));
        }

        String ieNumerico = StringUtilsCustom.removeNonNumber(model.getStr("inscricaoEstadualE"));
        String ieNormal = model.getStr("inscricaoEstadualE");

        String ie = null;

        if (ieNumerico.length() > 0) {
            ie = ieNumerico;
        } else if (StringUtilsCustom.hasText(ieNormal) && ieNormal.startsWith("ISE")) {
            // Reached only when the IE has no digits and its text starts with uppercase ISE;
            // getTransporta and contribuinteIsento upper-case the text first, this branch does
            // not.
            ie = "ISENTO";
        }

        emit.setIE(ie);

        // IEST keeps digits only after blanks are removed, and is set only when something remains.
        String iest = StringUtilsCustom.removeNonNumber(removerCaracteresBranco(model.getStr("inscricaoSubstitutoE"))).trim();

        if (StringUtilsCustom.hasLength(iest)) {
            emit.setIEST(iest);
        }

        String im = model.getStr("inscricaoMunicipalE");

        emit.setIM(StringUtilsCustom.hasText(im) ? im.trim() : null);

        // CNAE is emitted only for issuers with a municipal registration.
        if (StringUtilsCustom.hasText(emit.getIM())) {

            String cnae = StringUtilsCustom.removeNonNumber(model.getStr("cnaeE"));
            emit.setCNAE(StringUtilsCustom.hasText(cnae) ? cnae.trim() : null);
        }

        emit.setCRT(model.getStr("crt"));

        String fantasia = model.getStr("nomeFantasiaE");

        emit.setXFant((StringUtilsCustom.isEmpty(fantasia)) ? null : fantasia);

        String nome = model.getStr("razaoSocialE");

        emit.setXNome(removerCaracteresBranco(nome));

        TEnderEmi endEmit = new TEnderEmi();

        endEmit.setCEP(StringUtilsCustom.removeNonNumber(model.getStr("cepE")));
        endEmit.setCMun(StringUtilsCustom.removeNonNumber(model.getStr("codigoMunicipioE")));
        endEmit.setCPais(StringUtilsCustom.removeNonNumber(model.getStr("codigoPaisE")));
        endEmit.setFone(StringUtilsCustom.removeNonNumber(model.getStr("telefoneE")));

        String numero = StringUtilsCustom.removeNonNumber(model.getStr("numeroE"));
        // A missing or non-numeric street number becomes 0.
        endEmit.setNro(!StringUtils.hasText(numero) ? "0" : numero);

        endEmit.setUF(TUf.fromValue(model.getStr("siglaUfE")));
        endEmit.setXBairro(model.getStr("bairroE"));
        endEmit.setXCpl(nullCheck(model.getStr("complementoE")));
        endEmit.setXLgr(nullCheck(model.getStr("logradouroE")));
        endEmit.setXMun(nullCheck(model.getStr("nomeMunicipioE")));
        endEmit.setXPais(nullCheck(model.getStr("paisE")));

        emit.setEnderEmit(endEmit);

        return emit;
    }

    /**
     * Trims text and turns blank or null input into null, so empty optional tags are left out
     * rather than written empty.
     */
    private static String nullCheck(String str) {
        str = StringUtilsCustom.hasText(str) ? str.trim() : null;
        return str;
    }

    /**
     * Foreign (EX) recipients get idEstrangeiro instead of a document. tpAmb 2 replaces the name
     * with a fixed homologation text. SUFRAMA, phone, complement and email are set only when
     * present, and the number defaults to 0. indIEDest and IE are decided last by
     * contribuinteIsento.
     */
    public static TNFe.InfNFe.Dest getDest(Model model) {

        Dest dest = new Dest();

        String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpjCpfD"));
        String ufDest = model.getStr("siglaUfD");

        if (ufDest != null && ufDest.equals(TUf.EX.toString())) {

            if (!StringUtilsCustom.isEmpty(model.getStr("idestrangeiro"))) {
                dest.setIdEstrangeiro(model.getStr("idestrangeiro"));
            } else {
                dest.setIdEstrangeiro("");
            }

        } else {

            // Exactly 14 digits means CNPJ; any other length, including none, goes to CPF.
            if (cpfCnpj.length() == 14) {
                dest.setCNPJ(cpfCnpj);
            } else {
                dest.setCPF(cpfCnpj);
            }

        }

        // The homologation name is fixed text; the real name is only used in other environments.
        if ("2".equals(model.getStr("ambiente"))) {
            dest.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
        } else {

            String nome = model.getStr("razaoSocialD");

            dest.setXNome(trim(removerCaracteresBranco(removerCaracteresEspeciais(nome, false, false))));
        }

        // The SUFRAMA registration is cleaned, trimmed and set only when something remains.
        String isuf = trim(removerCaracteresBranco(removerCaracteresEspeciais(model.getStr("inscricaoSuframaD"), false, true)));

        if (hasLength(isuf)) {
            dest.setISUF(isuf);
        }

        TEndereco endDest = new TEndereco();

        endDest.setCMun(model.getStr("codigoMunicipioD"));

        String phone = StringUtilsCustom.removeNonNumber(model.getStr("telefoneD"));

        endDest.setFone(StringUtils.hasText(phone) ? phone.trim() : null);

        String numero = StringUtilsCustom.removeNonNumber(model.getStr("numeroD"));

        endDest.setNro(StringUtils.hasText(numero) ? numero.trim() : "0");

        TUf uf = TUf.fromValue(model.getStr("siglaUfD"));

        endDest.setUF(uf);

        String cepDest = StringUtilsCustom.removeNonNumber(model.getStr("cepD"));

        // A CEP without digits becomes null.
        endDest.setCEP(StringUtilsCustom.string(cepDest).length() == 0 ? null : cepDest);

        endDest.setXBairro(trim(model.getStr("bairroD")));

        String cplDest = model.getStr("complementoD");

        endDest.setXCpl(StringUtils.hasText(cplDest) ? cplDest.trim() : null);
        endDest.setXLgr(nullCheck(model.getStr("logradouroD")));
        endDest.setXMun(trim(model.getStr("nomeMunicipioD")));
        endDest.setCPais(model.getStr("codigoPaisD"));
        endDest.setXPais(trim(model.getStr("paisD")));

        dest.setEnderDest(endDest);

        String email = model.getStr("emailD");

        if (!StringUtilsCustom.isEmpty(email)) {
            dest.setEmail(email);
        }

        // Runs after the address is attached because it reads the destination UF from it.
        NotaFiscalConverter.contribuinteIsento(model, dest);

        return dest;
    }

    /**
     * Sets indIEDest and IE in precedence order: foreign UF gives 9 without IE; a non-contributor
     * with IE digits gives 9 keeping the digits; a contributor with digits gives 1; a contributor
     * whose IE starts with ISE gives 2 without IE; anything else gives 9 without IE. Example:
     * contribuinte S with IE ISENTO gives 2; contribuinte N with IE 12.345 gives 9 and IE 12345.
     */
    private static void contribuinteIsento(Model model, Dest dest) {

        String ieDest = model.getStr("inscricaoEstadualD");

        if (ieDest == null) {
            ieDest = "";
        }

        String ieNumber = StringUtilsCustom.removeNonNumber(ieDest);
        boolean vendaExterior;

        // Any failure reading the address UF, such as a missing UF, counts as not foreign.
        try {
            vendaExterior = dest.getEnderDest().getUF().getIbgeCode().equals(TUf.EX.getIbgeCode());
        } catch (Exception e) {
            vendaExterior = false;
        }


        boolean ieIsento = ieDest.toUpperCase().startsWith("ISE");
        boolean contribuinte = false;


        // Only the exact value S marks a contributor.
        if (ValidatorUtils.notEmpty(model.getStr("contribuinte")) && model.getStr("contribuinte").equals("S")) {
            contribuinte = true;
        }

        if (vendaExterior) {

            // 9 = Não Contribuinte, que pode ou não possuir Inscrição Estadual no Cadastro de Contribuintes do ICMS.
            dest.setIndIEDest("9");
            dest.setIE(null);

        } else if (!contribuinte && (ieNumber.length() > 0)) {

            // 9 = Não Contribuinte, que pode ou não possuir Inscrição Estadual no Cadastro de Contribuintes do ICMS.
            dest.setIndIEDest("9");
            dest.setIE(ieNumber);

        } else if (ieNumber.length() > 0) {

            // 1 = Contribuinte ICMS
            dest.setIndIEDest("1");
            dest.setIE(ieNumber);

        } else if (ieIsento && contribuinte) {

            // 2=Contribuinte isento de Inscrição
            dest.setIndIEDest("2");
            dest.setIE(null);

        } else {

            dest.setIndIEDest("9");
            dest.setIE(null);
        }
    }

    /**
     * Returns null unless codigoMunicipioEnt is non-zero and logradouroEnt is present and,
     * ignoring spaces and case, is not OMESMO, so O Mesmo also suppresses the group. Optional
     * fields become null when empty, and the number defaults to 0.
     */
    public static TLocal getEntrega(Model modelCabecalho) {

        // codigoMunicipioEnt is read as an int here but copied as text below.
        if (modelCabecalho.getInt("codigoMunicipioEnt") != 0 && modelCabecalho.getStr("logradouroEnt") != null && !modelCabecalho.getStr("logradouroEnt").replace(" ", "").equalsIgnoreCase("OMESMO")) {

            TLocal entrega = new TLocal();

            entrega.setCMun(modelCabecalho.getStr("codigoMunicipioEnt"));

            String numero = modelCabecalho.getStr("numeroEnt");
            entrega.setNro(StringUtils.hasText(numero) ? numero : "0");

            entrega.setUF(TUf.fromValue(modelCabecalho.getStr("siglaUfEnt")));
            entrega.setXBairro(modelCabecalho.getStr("bairroEnt"));

            String cpl = StringUtilsCustom.string(modelCabecalho.getStr("complementoEnt"));
            entrega.setXCpl(StringUtils.hasText(cpl) ? cpl.trim() : null);

            entrega.setXLgr(nullCheck(modelCabecalho.getStr("logradouroEnt")));
            entrega.setXMun(modelCabecalho.getStr("nomeMunicipioEnt"));

            String cpfCnpj = StringUtilsCustom.removeNonNumber(modelCabecalho.getStr("cnpjCpfEnt"));

            if (entrega.getUF() != TUf.EX) {

                // Outside UF EX the document is a CNPJ for 14 digits, a CPF for 11 and neither
                // otherwise, and the other field is always cleared.
                if (cpfCnpj.length() == 14) {

                    entrega.setCNPJ(cpfCnpj);
                    entrega.setCPF(null);

                } else if (cpfCnpj.length() == 11) {

                    entrega.setCPF(cpfCnpj);
                    entrega.setCNPJ(null);

                } else {

                    entrega.setCPF(null);
                    entrega.setCNPJ(null);
                }

            } else {
                entrega.setCNPJ("");
            }

            String xNome = modelCabecalho.getStr("razaoSocialRecEnt");
            entrega.setXNome(!StringUtilsCustom.isEmpty(xNome) ? xNome : null);

            String cepEnt = StringUtilsCustom.removeNonNumber(modelCabecalho.getStr("cepEnt"));
            entrega.setCEP(!StringUtilsCustom.isEmpty(cepEnt) ? cepEnt : null);

            String codigoPaisEnt = modelCabecalho.getStr("codigoPaisEnt");
            entrega.setCPais(!StringUtilsCustom.isEmpty(codigoPaisEnt) ? codigoPaisEnt : null);

            String paisEnt = modelCabecalho.getStr("paisEnt");
            entrega.setXPais(!StringUtilsCustom.isEmpty(paisEnt) ? paisEnt : null);

            String telefoneEnt = modelCabecalho.getStr("telefoneEnt");
            entrega.setFone(!StringUtilsCustom.isEmpty(telefoneEnt) ? telefoneEnt : null);

            String emailEnt = modelCabecalho.getStr("emailEnt");
            entrega.setEmail(!StringUtilsCustom.isEmpty(emailEnt) ? emailEnt : null);

            String inscricaoEstadualEnt = modelCabecalho.getStr("inscricaoEstadualEnt");
            entrega.setIE(!StringUtilsCustom.isEmpty(inscricaoEstadualEnt) ? inscricaoEstadualEnt : null);

            return entrega;

        } else {

            return null;
        }
    }

    /**
     * Same rules as getEntrega applied to the Ret keys, including the OMESMO check; the name is
     * read from razaoSocialRet.
     */
    public static TLocal getRetirada(Model modelCabecalho) {
        if (modelCabecalho.getInt("codigoMunicipioRet") != 0 && modelCabecalho.getStr("logradouroRet") != null
            && !modelCabecalho.getStr("logradouroRet").replace(" ", "").equalsIgnoreCase("OMESMO")) {
            TLocal retirada = new TLocal();
            retirada.setCMun(modelCabecalho.getStr("codigoMunicipioRet"));

            String numero = modelCabecalho.getStr("numeroRet");
            retirada.setNro(StringUtils.hasText(numero) ? numero : "0");

            retirada.setUF(TUf.fromValue(modelCabecalho.getStr("siglaUfRet")));
            retirada.setXBairro(modelCabecalho.getStr("bairroRet"));

            String cpl = StringUtilsCustom.string(modelCabecalho.getStr("complementoRet"));
            retirada.setXCpl(StringUtils.hasText(cpl) ? cpl.trim() : null);

            retirada.setXLgr(nullCheck(modelCabecalho.getStr("logradouroRet")));
            retirada.setXMun(modelCabecalho.getStr("nomeMunicipioRet"));

            String cpfCnpj = StringUtilsCustom.removeNonNumber(modelCabecalho.getStr("cnpjCpfRet"));

            if (retirada.getUF() != TUf.EX) {

                if (cpfCnpj.length() == 14) {

                    retirada.setCNPJ(cpfCnpj);
                    retirada.setCPF(null);

                } else if (cpfCnpj.length() == 11) {

                    retirada.setCPF(cpfCnpj);
                    retirada.setCNPJ(null);

                } else {

                    retirada.setCPF(null);
                    retirada.setCNPJ(null);
                }

            } else {
                retirada.setCNPJ("");
            }

            String xNome = modelCabecalho.getStr("razaoSocialRet");
            retirada.setXNome(!StringUtilsCustom.isEmpty(xNome) ? xNome : null);

            String cepRet = StringUtilsCustom.removeNonNumber(modelCabecalho.getStr("cepRet"));
            retirada.setCEP(!StringUtilsCustom.isEmpty(cepRet) ? cepRet : null);

            String codigoPaisRet = modelCabecalho.getStr("codigoPaisRet");
            retirada.setCPais(!StringUtilsCustom.isEmpty(codigoPaisRet) ? codigoPaisRet : null);

            String paisRet = modelCabecalho.getStr("paisRet");
            retirada.setXPais(!StringUtilsCustom.isEmpty(paisRet) ? paisRet : null);

            String telefoneRet = modelCabecalho.getStr("telefoneRet");
            retirada.setFone(!StringUtilsCustom.isEmpty(telefoneRet) ? telefoneRet : null);

            String emailRet = modelCabecalho.getStr("emailRet");
            retirada.setEmail(!StringUtilsCustom.isEmpty(emailRet) ? emailRet : null);

            String inscricaoEstadualRet = modelCabecalho.getStr("inscricaoEstadualRet");
            retirada.setIE(!StringUtilsCustom.isEmpty(inscricaoEstadualRet) ? inscricaoEstadualRet : null);

            return retirada;

        } else {
            return null;
        }
    }

    /**
     * True only when idDest is 2, the operation is for a final consumer, dataEmissao is after the
     * calendar cutoff, finNFe is neither adjustment nor a normal entry, and for finNFe 4 no
     * reference is invalid. Example: idDest 2, final consumer, finNFe 1 and tpNF 1 give true; the
     * same with tpNF 0 gives false.
     */
    public static boolean deveGerarPartilhaIcms(Date dataEmissao, TNFe.InfNFe infNfe, boolean operConsumidorFinal) {

        Calendar calendario = GregorianCalendar.getInstance();
        // Calendar months are zero-based, so 11 is the twelfth month; the milliseconds field is
        // not set and keeps the value from getInstance.
        calendario.set(2015, 11, 31, 23, 59, 59);
        String finalidadeNFe = infNfe.getIde().getFinNFe();
        // 0 = entrada; 1=saida
        boolean aPartirJaneiro2016 = dataEmissao.after(calendario.getTime());
        boolean operInterestadual = infNfe.getIde().getIdDest().equals("2");

        boolean nfEstorno = infNfe.getIde().getFinNFe().equals("4");
        // A normal entry is finNFe 1 together with tpNF 0.
        boolean entradaNormal = "1".equals(finalidadeNFe) && "0".equals(infNfe.getIde().getTpNF());
        boolean temReferenciaInvalidaParaPartilha = false;
        boolean finalideNFeGeraPartilha = true;

        // A finalidade de ajuste e entrada normal de NFe não devem gerar partilha de ICMS
        if (TipoFinalidadeEmissao.AJUSTE.getCodigoStr().equals(finalidadeNFe) || entradaNormal) {
            finalideNFeGeraPartilha = false;
        }

        try {
            // Notas de devolução com partilha não podem ter nota referenciada emitida antes de 2016
            if (nfEstorno) {
                // In a finNFe 4 note, any refNF or refECF reference is invalid, and refNFe or
                // refNFP references are invalid when their two-digit year is below 16.
                for (int i = 0; i < infNfe.getIde().getNFref().size(); i++) {
                    NFref ref = infNfe.getIde().getNFref().get(i);

                    if (ref.getRefNF() != null) {
                        temReferenciaInvalidaParaPartilha = true;
                    } else if (ref.getRefECF() != null) {
                        temReferenciaInvalidaParaPartilha = true;
                    } else if (ref.getRefNFe() != null) {
                        // The year is read from characters 2 and 3 of the access key; for refNFP
                        // it comes from the first two AAMM characters.
                        int ano = NumberUtilsCustom.toInt(ref.getRefNFe().substring(2, 4));

                        if (ano < 16) {
                            temReferenciaInvalidaParaPartilha = true;
                        }
                    } else if (ref.getRefNFP() != null && ref.getRefNFP().getAAMM() != null) {
                        int ano = NumberUtilsCustom.toInt(ref.getRefNFP().getAAMM().substring(0, 2));

                        if (ano < 16) {
                            temReferenciaInvalidaParaPartilha = true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Any exception during the scan, such as a key too short for substring, resets the
            // flag to false, which lets partilha through.
            temReferenciaInvalidaParaPartilha = false;
        }

        // && binds tighter than ||, so the middle clause reads as estorno without invalid
        // references, or not estorno at all.
        boolean gerarPartilha = operInterestadual && operConsumidorFinal && aPartirJaneiro2016 && (nfEstorno && !temReferenciaInvalidaParaPartilha || !nfEstorno) && finalideNFeGeraPartilha;

        return gerarPartilha;
    }

    /**
     * getProduto runs first because it rewrites idDest and finNFe on the shared ide;
     * getImpostoDevol then reads the updated finNFe. The additional product info is set only when
     * something remains after cleanup.
     */
    public static TNFe.InfNFe.Det getDetalhamento(Model modelProd, TNFe.InfNFe infNfe, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        TNFe.InfNFe.Det det = new TNFe.InfNFe.Det();
        TNFe.InfNFe.Det.Prod prod = getProduto(modelProd, infNfe, dadosAuxiliarWinthor);

        det.setProd(prod);
        // nItem is the product's numeroItemPedido, so item numbering follows that field rather
        // than list position.
        det.setNItem(prod.getNItemPed());

        det.setImposto(getImposto(modelProd, dadosAuxiliarWinthor));
        // Reads finNFe after getProduto may have turned it into devolução.
        det.setImpostoDevol(getImpostoDevol(modelProd, infNfe.getIde().getFinNFe(), dadosAuxiliarWinthor));

        String infAdic = trim(removerCaracteresBranco(modelProd.getStr("infoTecnica")));

        if (hasLength(infAdic)) {
            det.setInfAdProd(infAdic);
        }

        return det;
    }

    /**
     * Builds the returned-IPI group only under the conditions noted below; otherwise it returns
     * null and the item has no such group.
     */
    private static TNFe.InfNFe.Det.ImpostoDevol getImpostoDevol(Model modelProd, String finalidade, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        TNFe.InfNFe.Det.ImpostoDevol impDevol = null;

        if (finalidade.equals(DocfiscalEnums.TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr()) && "SD".equals(modelProd.getStr("codOperacao"))
            && modelProd.getDou("valorIpiOutros") >= 0.01) {

            // Preenchido em devoluções com operação SD e valor de IPI outros informado
            impDevol = new TNFe.InfNFe.Det.ImpostoDevol();

            Double percDevol = modelProd.getDou("percentualDevolucao");

            impDevol.setPDevol(FormatUtils.formatDouble(percDevol));

            Double valorIPI = modelProd.getDou("valorIpiOutros");

            TNFe.InfNFe.Det.ImpostoDevol.IPI ipi = new TNFe.InfNFe.Det.ImpostoDevol.IPI();

            ipi.setVIPIDevol(FormatUtils.formatDouble(valorIPI));

            impDevol.setIPI(ipi);

            // This flag makes getIcmsTot report valorIpiDevolvido; with no flagged item the total
            // is written as zero.
            dadosAuxiliarWinthor.setPossuiItemIpiDevol(true);
        }

        return impDevol;
    }

    /**
     * Maps one item row to prod. Besides building prod it mutates the shared ide through idDest
     * and finNFe, so later items see the values earlier ones left. It also copies customs keys
     * into modelProd for import items.
     */
    private static TNFe.InfNFe.Det.Prod getProduto(Model modelProd, TNFe.InfNFe infNfe, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        TNFe.InfNFe.Ide ide = infNfe.getIde();

        TNFe.InfNFe.Det.Prod prod = new TNFe.InfNFe.Det.Prod();
        String cean = StringUtilsCustom.removeNonNumber(modelProd.getStr("ean"));

        // An EAN that NfeUtils.eanIsValid rejects, including an empty one, becomes SEM GTIN; the
        // taxable-unit EAN follows the same rule.
        prod.setCEAN(NfeUtils.eanIsValid(cean) ? cean : "SEM GTIN");

        String ceanTrib = removeNonNumber(modelProd.getStr("eanUnidade"));

        prod.setCEANTrib(NfeUtils.eanIsValid(ceanTrib) ? ceanTrib : "SEM GTIN");

        String cfop = modelProd.getStr("cfop");

        prod.setCFOP(cfop);

        // CEST somente quando habilitado e informado no produto
        if (dadosAuxiliarWinthor.isGeraCodigoCest() && ValidatorUtils.notEmpty(modelProd.getStr("codcest"))) {

            String cest = modelProd.getStr("codcest");

            prod.setCEST(cest);

            // O campo indEscala é considerado somente se não for "I"
            String indescala = modelProd.getStr("indEscalaRelevante");

            if (!"I".equals(indescala)) {

                prod.setIndEscala(indescala);

                // CNPJ do fabricante quando indEscala for "N" e estiver informado
                if ("N".equals(prod.getIndEscala())) {
                    if (!StringUtilsCustom.isEmpty(StringUtilsCustom.removeNonNumber(modelProd.getStr("cnpjFabricante")))) {
                        prod.setCNPJFab(StringUtilsCustom.removeNonNumber(modelProd.getStr("cnpjFabricante")));
                    }
                }
            }
        }

        // parseIdDest can only raise idDest to 3, so once any item has a foreign-trade CFOP the
        // note keeps 3 unless validarIdDestUfConsumo resets it later.
        String idDest = parseIdDest(cfop, infNfe.getIde().getIdDest());

        infNfe.getIde().setIdDest(idDest);

        // Uses the idDest just updated, so this item's own CFOP already counts.
        boolean gerarUnidadeTributariaExterna = (NotaFiscalConverter.deveGerarUnidadeTributariaExterna(infNfe.getIde().getIdDest(), infNfe.getIde().getTpNF(), prod.getCFOP()));

        String unidadeTributavel = null;
        Double quantidadeTributavel = null;
        Double valortTributavel = null;

        // Unidade tributável externa, quando informada, substitui os valores tributáveis
        if (gerarUnidadeTributariaExterna) {

            // Each Ex value replaces its regular one on its own, so an Ex unit can be paired with
            // the regular quantity when only the unit is filled.
            unidadeTributavel = (!StringUtilsCustom.isEmpty(modelProd.getStr("unidadeTributavelEx"))) ? modelProd.getStr("unidadeTributavelEx") : modelProd.getStr("unidadeTributavel");

            quantidadeTributavel = (ValidatorUtils.notNull(modelProd.getDou("quantidadeTributavelEx")) ? modelProd.getDou("quantidadeTributavelEx")
                                                                                                            : modelProd.getDou("quantidadeTributavel"));

            valortTributavel = (ValidatorUtils.notNull(modelProd.getDou("valorTributavelEx")) ? modelProd.getDou("valorTributavelEx") : modelProd.getDou("valorTributavel"));

        } else {

            unidadeTributavel = modelProd.getStr("unidadeTributavel");
            quantidadeTributavel = modelProd.getDou("quantidadeTributavel");
            valortTributavel = modelProd.getDou("valorTributavel");
        }

        // Because parseFinalidade changes only NORMAL, the first item with a return CFOP turns the
        // note into devolução for every later item as well.
        String finalidade = parseFinalidade(cfop, infNfe.getIde().getFinNFe());

        infNfe.getIde().setFinNFe(finalidade);

        // Código de benefício fiscal conforme a UF do emitente
        gerarCodigoBeneficio(modelProd, ide, prod, finalidade);

        String cProd = modelProd.getStr("codigoProduto");

        prod.setCProd(cProd != null ? cProd.trim() : null);

        String extipi = StringUtilsCustom.removeNonNumber(modelProd.getStr("extipi"));

        // Kept only when its digits parse to a positive int, so 00 is dropped and 01 kept as 01;
        // more than the int range holds makes Integer.parseInt throw NumberFormatException.
        if (!StringUtilsCustom.isEmpty(extipi)) {
            long amount = Integer.parseInt(extipi.trim());

            if (amount > 0) {
                prod.setEXTIPI(extipi.trim());
            }
        }

        // Every item is counted in the note total.
        prod.setIndTot("1");

        String ncm = removeNonNumber(modelProd.getStr("ncm"));

        prod.setNCM(ncm);
        prod.setNFCI(modelProd.getStr("numeroFci"));
        // numeroItemPedido must be present, since toString is called on it.
        prod.setNItemPed(modelProd.getLong("numeroItemPedido").toString());
        prod.setQCom(formatDouble(modelProd.getDou("quantidadeComercial"), 4));
        prod.setQTrib(formatDouble(quantidadeTributavel, 4));
        prod.setUCom(modelProd.getStr("unidadeComercial"));
        prod.setUTrib(trim(unidadeTributavel));

        Double vDescDouble = modelProd.getDou("valorDesconto");

        // Discount, freight, other costs and insurance are emitted only from 0.01 upward, so zero
        // values leave the tags out; quantities use four decimals and unit values ten.
        if (vDescDouble >= 0.01) {
            prod.setVDesc(formatDouble(vDescDouble, 2));
        }

        prod.setVeicProd(NotaFiscalConverter.getVeicProd(modelProd));

        Double valorFrete = modelProd.getDou("valorFrete");

        if (valorFrete >= 0.01) {
            prod.setVFrete(formatDouble(valorFrete, 2));
        }

        Double vOut = modelProd.getDou("valorOutros");

        if (vOut >= 0.01) {
            prod.setVOutro(formatDouble(vOut, 2));
        }

        Double vSeg = modelProd.getDou("valorSeguro");

        if (vSeg >= 0.01) {
            prod.setVSeg(formatDouble(vSeg, 2));
        }

        prod.setVProd(formatDouble(modelProd.getDou("valorProdutos"), 2));
        prod.setVUnCom(formatDouble(modelProd.getDou("valorComercial"), 10));
        prod.setVUnTrib(formatDouble(valortTributavel, 10));

        String xped = modelProd.getStr("numeroPedido");

        prod.setXPed(StringUtils.hasText(xped) ? xped.trim() : null);

        String descProduto = modelProd.getStr("produto");

        // A null description becomes an empty xProd; otherwise it is trimmed.
        prod.setXProd(descProduto == null ? "" : descProduto.trim());

        if (isMedicamento(modelProd, ide, dadosAuxiliarWinthor)) {
            prod.setMed(getMed(modelProd));
        }

        boolean controlaEstoquePorLote = "S".equals(modelProd.getStr("prodRastreado"));

        // A rastro entry is added only for tracked products (prodRastreado S) that have a lot
        // number.
        if (controlaEstoquePorLote && !isEmpty(modelProd.getStr("numeroLote"))) {
            prod.getRastro().add(getRastro(modelProd));
        }

        if (hasDi(modelProd, prod, ide, dadosAuxiliarWinthor)) {
            logger.debug("Produto possui DI");
            // getDi and getAdi read these values back through getDadosAuxiliaresWinthor on the
            // item model, so they must be copied before getDi runs.
            modelProd.add("numeroTransacao", dadosAuxiliarWinthor.getCodigoCabecalho());
            modelProd.add("condvenda", dadosAuxiliarWinthor.getCondVenda());
            modelProd.add("dataDesembaraco", dadosAuxiliarWinthor.getDataDesembaraco());
            modelProd.add("localDesembaraco", dadosAuxiliarWinthor.getLocalDesembaraco());
            modelProd.add("numDocImportacao", dadosAuxiliarWinthor.getNumeroDocImportacao());
            modelProd.add("siglaUfDesembaraco", dadosAuxiliarWinthor.getSiglaUFDesembaraco());
            modelProd.add("codigoExportador", dadosAuxiliarWinthor.getCodigoExportador());

            prod.getDI().add(getDi(modelProd));
        }

        if (ValidatorUtils.notEmpty(cfop)) {

            // Grupo de exportação para CFOP iniciado em 3 ou 7
            if (isDetExport(cfop)) {

                logger.debug("Gerar tag DetExport");

                TNFe.InfNFe.Det.Prod.DetExport detExport = getDetExport(modelProd);

                // detExport is added only when getDetExport found a drawback number or a complete
                // indirect-export group.
                if (detExport != null) {
                    prod.getDetExport().add(detExport);
                }
            }
        }

        // getComb reads the delivery place and the recipient UF from infNfe, so both must be set
        // before items are converted.
        prod.setComb(getComb(modelProd, prod, infNfe));

        // Runs after comb is set because it acts only on fuel items.
        validarIdDestUfConsumo(infNfe, prod);

        return prod;
    }

    /**
     * The issuer UF is read from ide.cUF, which must be a numeric IBGE code. RJ drops cBenef for
     * devolução; PR drops it for devolução unless idDest is 1; RS drops it for devolução unless
     * idDest is 1, for adjustment, and for entry notes; every other UF always copies
     * codBeneficioFiscal. Example: an RS devolução with idDest 1 and tpNF 1 keeps the code.
     */
    private static void gerarCodigoBeneficio(Model modelProd, TNFe.InfNFe.Ide ide, TNFe.InfNFe.Det.Prod prod, String finalidade) {

        boolean isDevolucao = finalidade.equals(TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr());
        boolean isAjuste = finalidade.equals(TipoFinalidadeEmissao.AJUSTE.getCodigoStr());
        // TUf.getByCode must find the UF, since value() is called on the result.
        String ufEmitente = TUf.getByCode(Integer.parseInt(ide.getCUF())).value();

        if ("RJ".equals(ufEmitente)) {

            if (isDevolucao) {
                prod.setCBenef(null);
            } else {
                prod.setCBenef(modelProd.getStr("codBeneficioFiscal"));
            }

        }

        if ("PR".equals(ufEmitente)) {

            if (isDevolucao && !"1".equals(ide.getIdDest())) {
                prod.setCBenef(null);
            } else {
                prod.setCBenef(modelProd.getStr("codBeneficioFiscal"));
            }

        }

        if ("RS".equals(ufEmitente)) {

            boolean isNotaEntrada = "0".equals(ide.getTpNF());
            if ((isDevolucao && !"1".equals(ide.getIdDest())) || isAjuste || isNotaEntrada) {
                prod.setCBenef(null);
            } else {
                prod.setCBenef(modelProd.getStr("codBeneficioFiscal"));
            }

        }

        if (!ufEmitente.equals("RJ") && !ufEmitente.equals("PR") && !ufEmitente.equals("RS")) {
            prod.setCBenef(modelProd.getStr("codBeneficioFiscal"));

        }

    }

    /**
     * For fuel items only: when a delivery place exists in the issuer's UF, idDest is reset to 1,
     * overriding an interstate or foreign value set from dest or CFOP.
     */
    private static void validarIdDestUfConsumo(InfNFe infNfe, Prod prod) {

        if (ValidatorUtils.notNull(prod.getComb())) {

            TUf ufEmitente = infNfe.getEmit().getEnderEmit().getUF();

            if (ValidatorUtils.notNull(infNfe.getEntrega()) && ufEmitente.equals(infNfe.getEntrega().getUF())) {
                infNfe.getIde().setIdDest("1");
            }

        }

    }

    private static boolean isDetExport(String cfop) {

        Boolean cfopDetExport = cfop.startsWith("3") || cfop.startsWith("7");

        return cfopDetExport;
    }

    /**
     * Only CFOPs 3503 and 7501 trigger the indirect-export group.
     */
    private static boolean isDetExportInterno(String cfop) {

        Boolean cfopDetExportInterno = cfop.equals("3503") || cfop.equals("7501");

        return cfopDetExportInterno;
    }

    /**
     * Returns null unless there is a drawback number or, for the CFOPs accepted by
     * isDetExportInterno, a complete ExportInd; each part is set only when present.
     */
    private static DetExport getDetExport(Model prod) {

        DetExport export = null;
        String ndraw = null;
        ExportInd exportInd = null;

        ndraw = prod.getStr("numeroDrawback");

        if (isDetExportInterno(prod.getStr("cfop"))) {
            exportInd = getExportInd(prod);
        }

        if (!ValidatorUtils.empty(ndraw) || ValidatorUtils.notNull(exportInd)) {

            export = new DetExport();

            if (!ValidatorUtils.empty(ndraw)) {
                export.setNDraw(ndraw);
            }

            if (ValidatorUtils.notNull(exportInd)) {
                export.setExportInd(exportInd);
            }
        }

        return export;
    }

    /**
     * Requires an access key with text, a non-null registration number and a positive quantity,
     * otherwise returns null. The quantity is the item's quantidadeComercial with four decimals.
     */
    private static ExportInd getExportInd(Model prod) {

        ExportInd exportInd = null;
        String chaveNFeExport = null;
        Long nre = null;
        Double qExport = null;

        chaveNFeExport = prod.getStr("numChaveExportacao");

        nre = prod.getLong("numRegistroExportacao");
        qExport = prod.getDou("quantidadeComercial");

        if (hasText(chaveNFeExport) && ValidatorUtils.notNull(nre) && ValidatorUtils.notNull(qExport) && qExport > 0) {

            logger.debug("Gerar tag ExportInd");

            exportInd = new ExportInd();

            if (hasText(chaveNFeExport)) {
                exportInd.setChNFe(chaveNFeExport);
            }

            // A zero registration number leaves nRE unset inside an otherwise built group.
            if (nre > 0) {

                logger.debug("nre: " + nre.toString());

                exportInd.setNRE(nre.toString());
            }

            if (qExport > 0) {

                logger.debug("qExport: " + qExport);

                exportInd.setQExport(formatDouble(qExport, 4));
            }
        }

        return exportInd;
    }

    /**
     * Reads customs data through getDadosAuxiliaresWinthor on the item model, which getProduto
     * filled from the header. Both the clearance and the DI dates use dataDesembaraco as
     * yyyy-MM-dd, intermediation is fixed at 1, and exactly one adição is added.
     */
    private static TNFe.InfNFe.Det.Prod.DI getDi(Model model) {

        TNFe.InfNFe.Det.Prod.DI di = new TNFe.InfNFe.Det.Prod.DI();
        DadosAuxiliaresWinthor dadosAuxiliaresWinthor = NotaFiscalConverter.getDadosAuxiliaresWinthor(model);

        di.setCExportador(dadosAuxiliaresWinthor.getCodigoExportador());

        Date dataDesembaraco = dadosAuxiliaresWinthor.getDataDesembaraco();

        if (dataDesembaraco != null) {
            di.setDDesemb(FormatUtils.formatDate(dadosAuxiliaresWinthor.getDataDesembaraco(), "yyyy-MM-dd"));
            di.setDDI(FormatUtils.formatDate(dadosAuxiliaresWinthor.getDataDesembaraco(), "yyyy-MM-dd"));
        }

        // When the transport route equals the NENHUM code it is replaced by the FLUVIAL code; any
        // other value is copied as raw text.
        if (DocfiscalEnums.TipoViasTransporte.NENHUM.getCodigo() == model.getInt("viastransp")) {
            di.setTpViaTransp(String.valueOf(DocfiscalEnums.TipoViasTransporte.FLUVIAL.getCodigo()));
        } else {
            di.setTpViaTransp(model.getStr("viastransp"));
        }

        di.setTpIntermedio("1");
        di.setNDI(dadosAuxiliaresWinthor.getNumeroDocImportacao());
        di.setUFDesemb(TUf.fromValue(dadosAuxiliaresWinthor.getSiglaUFDesembaraco()));
        di.setXLocDesemb(trim(dadosAuxiliaresWinthor.getLocalDesembaraco()));

        logger.debug("localDesembaraco atribuido: {}", di.getXLocDesemb());

        di.getAdi().add(NotaFiscalConverter.getAdi(model));

        Double vlafrmm = model.getDou("vlafrmm");

        boolean transporteMaritimo = (String.valueOf(DocfiscalEnums.TipoViasTransporte.MARITIMA.getCodigo()).equals(di.getTpViaTransp()));

        // AFRMM is emitted when positive or, for maritime transport, even at zero.
        if (vlafrmm != null && (vlafrmm > 0 || transporteMaritimo)) {
            di.setVAFRMM(formatDouble(vlafrmm));
        }

        return di;
    }

    /**
     * The foreign manufacturer code comes from codigoFabricanteEx on the item model; the DI
     * discount is set only when positive.
     */
    private static TNFe.InfNFe.Det.Prod.DI.Adi getAdi(Model modelProd) {

        TNFe.InfNFe.Det.Prod.DI.Adi adi = new TNFe.InfNFe.Det.Prod.DI.Adi();

        adi.setCFabricante(NotaFiscalConverter.getDadosAuxiliaresWinthor(modelProd).getCodigoFabricanteExterior());
        adi.setNAdicao(modelProd.getStr("numeroAdicao"));
        adi.setNSeqAdic(modelProd.getStr("numeroSequencia"));

        logger.debug("numero sequencia: " + modelProd.getStr("numeroSequencia"));

        Double descAdicao = modelProd.getDou("valorDescontoAdicao");

        if (descAdicao > 0) {
            adi.setVDescDI(formatDouble(descAdicao));
        }

        adi.setNDraw(modelProd.getStr("numeroDrawback"));

        return adi;
    }

    /**
     * True only for entry notes (tpNF 0) whose product CFOP starts with 3; cfopInvalido is true
     * when prod and its CFOP are non-null.
     */
    private static boolean hasDi(Model model, TNFe.InfNFe.Det.Prod prod, InfNFe.Ide ide, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        Boolean cfopInvalido = ValidatorUtils.notNull(prod) && ValidatorUtils.notNull(prod.getCFOP());

        return ide.getTpNF().equals("0")
            && cfopInvalido
            && prod.getCFOP().startsWith("3");
    }

    /**
     * Decides whether the item gets the medicine group, from the movement type and the product's
     * nature and goods type.
     */
    private static boolean isMedicamento(Model model, InfNFe.Ide ide, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        long condVenda = dadosAuxiliarWinthor.getCondVenda();

        String tipoDescarga = dadosAuxiliarWinthor.getTipoDescarga();

        // The movement qualifies for exit notes (tipoNf 1) unless condVenda is 7, or for entry
        // notes (tipoNf 0) unless tipoDescarga is 7.
        boolean movValida = (condVenda != 7 && dadosAuxiliarWinthor.getTipoNf().equals("1")) || (!"7".equals(tipoDescarga) && dadosAuxiliarWinthor.getTipoNf().equals("0"));

        String natureza = model.getStr("naturezaproduto");
        String tipoMercadoria = model.getStr("tipomerc");

        // naturezaproduto must have text, and then either it is ME or tipomerc is MA or M, all
        // ignoring case. Example: natureza ME on an exit with condVenda 1 gives true; empty
        // natureza with tipomerc M gives false.
        if (StringUtils.hasText(natureza) && movValida && (natureza.equalsIgnoreCase("ME") || "MA".equalsIgnoreCase(tipoMercadoria) || "M".equalsIgnoreCase(tipoMercadoria))) {
            return true;
        }

        return false;
    }

    /**
     * vPMC uses two decimals. With an exemption reason the reason is set and cProdANVISA is
     * overwritten with ISENTO; otherwise prodAnvisa is kept.
     */
    private static TNFe.InfNFe.Det.Prod.Med getMed(Model model) {

        TNFe.InfNFe.Det.Prod.Med med = new TNFe.InfNFe.Det.Prod.Med();

        med.setCProdANVISA(model.getStr("prodAnvisa"));
        med.setVPMC(formatDouble(model.getDou("precoMaximo"), 2));

        String motivoIsencaoAnvisa = model.getStr("motivoIsencaoAnvisa");
        if (!StringUtilsCustom.isEmpty(motivoIsencaoAnvisa)) {
            med.setXMotivoIsencao(motivoIsencaoAnvisa);
            med.setCProdANVISA("ISENTO");
        }
        return med;
    }

    /**
     * The lot number is trimmed and null when empty; the quantity uses three decimals and both
     * dates yyyy-MM-dd.
     */
    private static TNFe.InfNFe.Det.Prod.Rastro getRastro(Model model) {

        TNFe.InfNFe.Det.Prod.Rastro rastro = new TNFe.InfNFe.Det.Prod.Rastro();

        String numLote = StringUtilsCustom.string(model.getStr("numeroLote")).trim();

        rastro.setNLote(StringUtilsCustom.isEmpty(numLote) ? null : numLote);

        rastro.setQLote(formatDouble(model.getStr("qtLote"), 3));
        rastro.setDFab(formatDate(model.getDate("dataFabricacao"), "yyyy-MM-dd"));
        rastro.setDVal(formatDate(model.getDate("dataValidade"), "yyyy-MM-dd"));
        rastro.setCAgreg(model.getStr("codAgregacao"));

        return rastro;
    }

    /**
     * An empty list yields one detPag with SEM_PAGAMENTO and value zero. Complementary, adjustment
     * and devolução notes write SEM_PAGAMENTO and zero for every row. Otherwise a missing
     * codcobsefaz gives OUTROS with the row value, a code equal to SEM_PAGAMENTO gives zero, and
     * other codes are looked up in FormaPagamento. vTroco is set only when positive.
     */
    public static Pag getPag(ListModel pagamentos, String finalidade, Double valorTroco, Double valorTotalNf, boolean semPagamento) {
        logger.debug("Buscando pagamentos da nota fiscal");

        boolean finalidadeNotaSemPagamento = finalidade.equals(TipoFinalidadeEmissao.COMPLEMENTAR.getCodigoStr()) || finalidade.equals(TipoFinalidadeEmissao.AJUSTE.getCodigoStr())
            || finalidade.equals(TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr());
        Pag pag = new Pag();

        // Sem pagamentos informados, gera um detalhamento sem pagamento
        if (CollectionUtils.isEmpty(pagamentos) || pagamentos.size() == 0) {

            Pag.DetPag detalhamento = new Pag.DetPag();

            detalhamento.setIndPag("0");
            detalhamento.setTPag(FormaPagamento.SEM_PAGAMENTO.toString());
            detalhamento.setVPag(FormatUtils.formatDouble("0"));

            pag.getDetPag().add(detalhamento);
        }

        // One detPag is appended per row, in list order, after the possible empty-list
        // placeholder.
        for (Model pagamento : pagamentos) {

            Pag.DetPag detalhamento = new Pag.DetPag();

            detalhamento.setIndPag(pagamento.getStr("indpag"));

            String codigoCobSefaz = pagamento.getStr("codcobsefaz");
            String valorPagamento;

            if (finalidadeNotaSemPagamento) {
                valorPagamento = FormatUtils.formatDouble("0");
            } else {
                // When valor formats to null the note total is used instead.
                valorPagamento = (FormatUtils.formatDouble(pagamento.getDou("valor")) == null) ? FormatUtils.formatDouble(valorTotalNf)
                    : FormatUtils.formatDouble(pagamento.getDou("valor"));
            }

            if (finalidadeNotaSemPagamento) {

                detalhamento.setTPag(FormaPagamento.SEM_PAGAMENTO.toString());
                detalhamento.setVPag(valorPagamento);
            } else if (!finalidadeNotaSemPagamento && StringUtilsCustom.isEmpty(codigoCobSefaz)) {

                detalhamento.setTPag(FormaPagamento.OUTROS.toString());
                // valorPagamento is already formatted text and is passed through formatDouble once
                // more.
                detalhamento.setVPag(FormatUtils.formatDouble(valorPagamento));

            } else if (!finalidadeNotaSemPagamento && codigoCobSefaz.equals(DocfiscalEnums.FormaPagamento.SEM_PAGAMENTO.toString())) {
                detalhamento.setTPag(FormaPagamento.SEM_PAGAMENTO.toString());
                detalhamento.setVPag(FormatUtils.formatDouble("0"));
            } else {
                // A non-numeric code makes Integer.parseInt throw NumberFormatException. An
                // unknown number leaves tPag unset but still sets vPag. Credit, debit, food and
                // meal vouchers also get a card group.
                FormaPagamento forma = EnumUtils.getFromCodigo(FormaPagamento.values(), Integer.parseInt(pagamento.getStr("codcobsefaz")));

                if (forma != null) {

                    switch (forma) {

                        case CARTAO_CREDITO:
                            detalhamento.setCard(NotaFiscalConverter.getCard(pagamento));
                            break;

                        case CARTAO_DEBITO:
                            detalhamento.setCard(NotaFiscalConverter.getCard(pagamento));
                            break;

                        case VALE_ALIMENTACAO:
                            detalhamento.setCard(NotaFiscalConverter.getCard(pagamento));
                            break;

                        case VALE_REFEICAO:
                            detalhamento.setCard(NotaFiscalConverter.getCard(pagamento));
                            break;

                        default:
                            break;
                    }

                    detalhamento.setTPag(forma.toString());
                }

                detalhamento.setVPag(FormatUtils.formatDouble(pagamento.getDou("valor")));
            }

            pag.getDetPag().add(detalhamento);
        }

        // valorTroco must be non-null, since it is unboxed for the comparison.
        if (valorTroco > 0) {
            pag.setVTroco(FormatUtils.formatDouble(valorTroco));
        }

        return pag;
    }

    /**
     * Builds the card group; CNPJ keeps digits only, and the authorization code is copied
     * unchanged when present.
     */
    private static TNFe.InfNFe.Pag.DetPag.Card getCard(Model model) {

        TNFe.InfNFe.Pag.DetPag.Card cartao = new TNFe.InfNFe.Pag.DetPag.Card();

        cartao.setTpIntegra(model.getStr("tpIntegra"));

        String bandeira = model.getStr("bandeiraCartao");

        if (!StringUtilsCustom.isEmpty(bandeira)) {
            // A brand longer than two characters contributes characters 1 and 2, anything shorter
            // is used whole; the result is left-padded to two digits, so 123 becomes 23 and 7
            // becomes 07, and 00 is left out below.
            bandeira = StringUtilsCustom.lpadTo((bandeira.length() > 2) ? bandeira.substring(1, 3) : bandeira, 2, '0');
        }

        if (!StringUtilsCustom.isEmpty(bandeira) && !bandeira.equals("00")) {
            cartao.setTBand(bandeira);
        }

        if (!StringUtilsCustom.isEmpty(model.getStr("cnpjCredCartao"))) {
            cartao.setCNPJ(StringUtilsCustom.removeNonNumber(model.getStr("cnpjCredCartao")));
        }

        if (!StringUtilsCustom.isEmpty(model.getStr("numautorCartao"))) {
            cartao.setCAut(model.getStr("numautorCartao"));
        }

        return cartao;
    }

    /**
     * Returns the new-vehicle group only when tpoperacao is present and naturezaproduto is VC in
     * any case; every field is copied as text without validation.
     */
    public static TNFe.InfNFe.Det.Prod.VeicProd getVeicProd(Model model) {

        if (model.getStr("tpoperacao") != null && model.getStr("naturezaproduto") != null && model.getStr("naturezaproduto").equalsIgnoreCase("VC")) {

            TNFe.InfNFe.Det.Prod.VeicProd veic = new TNFe.InfNFe.Det.Prod.VeicProd();

            veic.setTpOp(model.getStr("tpoperacao"));
            veic.setChassi(model.getStr("chassiveiculo"));
            veic.setCCor(model.getStr("corveiculo"));
            veic.setXCor(model.getStr("desccorveiculo"));
            veic.setPot(model.getStr("potveiculo"));
            veic.setCilin(model.getStr("cilinveiculo"));
            veic.setPesoL(model.getStr("pesolveiculo"));
            veic.setPesoB(model.getStr("pesobveiculo"));
            veic.setNSerie(model.getStr("serialveiculo"));
            veic.setTpComb(model.getStr("tpcombveiculo"));
            veic.setNMotor(model.getStr("nmotorveiculo"));
            veic.setCMT(model.getStr("cmtveiculo"));
            veic.setDist(model.getStr("disteixoveiculo"));
            veic.setAnoMod(model.getStr("anomodveiculo"));
            veic.setAnoFab(model.getStr("anofabveiculo"));
            veic.setTpPint(model.getStr("tppintveiculo"));
            veic.setTpVeic(model.getStr("tpveicveiculo"));
            veic.setEspVeic(model.getStr("espveicveiculo"));
            veic.setVIN(model.getStr("condvinveiculo"));
            veic.setCondVeic(model.getStr("condveicveiculo"));
            veic.setCMod(model.getStr("marcmodveiculo"));
            veic.setCCorDENATRAN(model.getStr("cordenatranveiculo"));
            veic.setLota(model.getStr("lotacaoveiculo"));
            veic.setTpRest(model.getStr("tprestveiculo"));

            return veic;
        }

        return null;
    }

    /**
     * True exactly when getVeicProd produced a group.
     */
    public static boolean isVeiculoNovo(TNFe.InfNFe.Det.Prod.VeicProd veicProd) {
        return veicProd != null;
    }

    /**
     * Returns null unless CfopUtils.isCombustivel accepts the CFOP or codProdAnp equals the one
     * ANP code tested here. UFCons is the delivery place UF when it has one, else the recipient
     * UF. CODIF, qTemp and CIDE are left null.
     */
    private static TNFe.InfNFe.Det.Prod.Comb getComb(Model model, TNFe.InfNFe.Det.Prod produto, TNFe.InfNFe infNfe) {

        // String.valueOf turns a missing codProdAnp into the text null, which does not match the
        // code.
        if (!CfopUtils.isCombustivel(produto.getCFOP()) && !String.valueOf(model.getStr("codProdAnp")).equals("210203001")) {
            return null;
        }

        TNFe.InfNFe.Det.Prod.Comb comb = new TNFe.InfNFe.Det.Prod.Comb();

        comb.setCProdANP(String.valueOf(model.getLong("codigoanp")));
        comb.setDescANP(model.getStr("descAnp"));

        // This branch checks the code from codigoanp rather than codProdAnp; for it the GLP and
        // natural-gas percentages are set when positive and vPart always, while other products get
        // all four cleared.
        if (String.valueOf(model.getLong("codigoanp")).equals("210203001")) {
            if (model.getDou("percentualGlp") > 0) {
                comb.setPGLP(FormatUtils.formatDouble(model.getDou("percentualGlp"), 4));
            }

            if (model.getDou("percGasNaturalNacional") > 0) {
                comb.setPGNn(FormatUtils.formatDouble(model.getDou("percGasNaturalNacional"), 4));
            }

            if (model.getDou("percGasNaturalImportado") > 0) {
                comb.setPGNi(FormatUtils.formatDouble(model.getDou("percGasNaturalImportado"), 4));
            }

            comb.setVPart(FormatUtils.formatDouble(model.getDou("valorPartida")));
        } else {
            comb.setPGLP(null);
            comb.setPGNn(null);
            comb.setPGNi(null);
            comb.setVPart(null);
        }

        comb.setCODIF(null);
        comb.setQTemp(null);

        // Delivery UF wins over the recipient UF for the consumption UF.
        TUf ufEntrega = null;

        if (ValidatorUtils.notNull(infNfe.getEntrega())) {
            ufEntrega = infNfe.getEntrega().getUF();
        }

        if (ValidatorUtils.notNull(ufEntrega)) {
            comb.setUFCons(ufEntrega);
        } else {
            comb.setUFCons(infNfe.getDest().getEnderDest().getUF());
        }

        comb.setCIDE(null);

        return comb;
    }

    /**
     * Adds elements in a fixed order: vTotTrib when positive, ICMS always, then IPI, II and PIS
     * when their builders return non-null, and COFINS when sitPisConfins is positive. With
     * partilha enabled on the header it also adds ICMSUFDest and adds the item's FCP and
     * destination ICMS to the running totals on DadosAuxiliaresWinthor.
     */
    private static TNFe.InfNFe.Det.Imposto getImposto(Model model, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();

        Double sitPisCofins = model.getDou("sitPisConfins");
        Double vTotTrib = model.getDou("vltotalimpostos");

        // vTotTrib is written with two decimals and only when positive.
        if (vTotTrib > 0) {
            String strTotTrib = formatDouble(vTotTrib, 2);
            imposto.getContent().add(objectFactory.createTNFeInfNFeDetImpostoVTotTrib(strTotTrib));
        }

        imposto.getContent().add(objectFactory.createTNFeInfNFeDetImpostoICMS(getIcms(model, dadosAuxiliarWinthor)));

        TIpi ipi = NotaFiscalConverter.getIpi(model);

        if (ipi != null) {
            imposto.getContent().add(objectFactory.createTNFeInfNFeDetImpostoIPI(ipi));
        }

        TNFe.InfNFe.Det.Imposto.II ii = NotaFiscalConverter.getIi(model);

        if (ii != null) {
            imposto.getContent().add(objectFactory.createTNFeInfNFeDetImpostoII(ii));
        }

        JAXBElement<?> pis = getPis(model);

        if (pis != null) {
            imposto.getContent().add(pis);
        }

        // COFINS somente com situação tributária informada e maior que zero
        if (sitPisCofins != null && sitPisCofins > 0) {
            // getCofins decides the subgroup itself from the same code.
            imposto.getContent().add(getCofins(model));
        }

        if (dadosAuxiliarWinthor.isCabecalhoPartilhaIcms()) {

            // getICMSUFDest reads the Simples Nacional flag from the model, so it is written into
            // the model first.
            model.add("simplesnacional", dadosAuxiliarWinthor.isSimplesNacional() ? "S" : "N");

            TNFe.InfNFe.Det.Imposto.ICMSUFDest icmsufDest = getICMSUFDest(model);

            if (icmsufDest != null) {

                // This flag is what makes getIcmsTot emit the partilha totals.
                dadosAuxiliarWinthor.setPossuiItemComPartilhaIcms(true);
                imposto.getContent().add(objectFactory.createTNFeInfNFeDetImpostoICMSUFDest(icmsufDest));

                Double vlfcppart = model.getDou("vlfcppart");
                Double vICMSUFDest = model.getDou("vlicmspartdest");

                // Running sums over all items with a partilha group; items whose group is null add
                // nothing.
                dadosAuxiliarWinthor.setValorFCPUFDest(dadosAuxiliarWinthor.getValorFCPUFDest() + vlfcppart);
                dadosAuxiliarWinthor.setValorICMSUFDest(dadosAuxiliarWinthor.getValorICMSUFDest() + vICMSUFDest);
            }
        }

        return imposto;
    }

    /**
     * For Simples Nacional or exempt items the group carries zero values plus the interstate
     * rates, and is null when aliqinterorigpart is zero or empty. Otherwise it is null when all
     * six values are zero and is filled from the model. Rate example: aliqinterorigpart 0 and
     * aliquotaIcms 7 give 7, and both 0 give 12.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMSUFDest getICMSUFDest(Model model) {

        TNFe.InfNFe.Det.Imposto.ICMSUFDest partilha = new TNFe.InfNFe.Det.Imposto.ICMSUFDest();

        // Simples nacional ou isento: grupo de partilha com valores zerados
        boolean simplesNacional = "S".equalsIgnoreCase(model.getStr("simplesnacional"));
        boolean isentoIcmsUfDest = "S".equalsIgnoreCase(model.getStr("isentoIcmsUfDest"));

        if (simplesNacional || isentoIcmsUfDest) {

            // A zero or empty interstate origin rate means no partilha group at all for these
            // items.
            boolean vNaoGeraGrupoPartilha = model.getDou("aliqinterorigpart") == 0d || isEmpty(model.getStr("aliqinterorigpart"));

            if (vNaoGeraGrupoPartilha) {
                return null;
            }

            String valorZero = FormatUtils.formatDouble(0d);

            partilha.setVBCUFDest(valorZero);
            partilha.setPFCPUFDest(valorZero);
            partilha.setPICMSUFDest(valorZero);
            partilha.setPICMSInter(FormatUtils.formatDouble(model.getDou("aliqinterorigpart")));
            partilha.setPICMSInterPart(FormatUtils.formatDouble(model.getDou("percprovpart")));
            partilha.setVFCPUFDest(valorZero);
            partilha.setVICMSUFDest(valorZero);
            partilha.setVICMSUFRemet(valorZero);

        } else {

            Double vBCUFDest = model.getDou("vlbasepartdest");
            Double pFCPUFDest = model.getDou("aliqfcppart");
            Double pICMSUFDest = model.getDou("aliqinternadest");
            Double vFCPUFDest = model.getDou("vlfcppart");
            Double vICMSUFDest = model.getDou("vlicmspartdest");
            Double vICMSUFRemet = model.getDou("vlicmspartrem");

            // Any single positive value among the six is enough to build the group.
            if (!(vBCUFDest > 0 || pFCPUFDest > 0 || pICMSUFDest > 0 || vFCPUFDest > 0 || vICMSUFDest > 0 || vICMSUFRemet > 0)) {
                return null;
            }

            partilha.setVBCUFDest(FormatUtils.formatDouble(vBCUFDest));
            partilha.setPFCPUFDest(FormatUtils.formatDouble(pFCPUFDest));
            partilha.setPICMSUFDest(FormatUtils.formatDouble(pICMSUFDest));

            // Alíquota interestadual: aliqinterorigpart, senão aliquotaIcms, senão 12
            Double percicm = model.getDou("aliquotaIcms");
            Double icmsInterestadual = model.getDou("aliqinterorigpart");

            if (icmsInterestadual == 0) {
                icmsInterestadual = percicm;
            }

            if (icmsInterestadual == 0) {
                icmsInterestadual = 12d;
            }

            partilha.setPICMSInter(FormatUtils.formatDouble(icmsInterestadual));
            partilha.setPICMSInterPart(FormatUtils.formatDouble(model.getDou("percprovpart")));
            partilha.setVFCPUFDest(FormatUtils.formatDouble(vFCPUFDest));
            partilha.setVICMSUFDest(FormatUtils.formatDouble(vICMSUFDest));
            partilha.setVICMSUFRemet(FormatUtils.formatDouble(vICMSUFRemet));
            // The FCP base repeats vlbasepartdest, the same source as the destination base.
            partilha.setVBCFCPUFDest(FormatUtils.formatDouble(model.getDou("vlbasepartdest")));
        }

        return partilha;
    }

    private static PISST getPisSt(Model model) {

        int cst = NumberUtils.toInt(model.getStr("sitPisConfins"), 0);

        if (cst != 5) {
            return null;
        }

        PISST pisst = new PISST();
        String litragem = model.getStr("pisCofinsLitragem");
        boolean temLitragem = litragem != null && litragem.equalsIgnoreCase("S");

        if (temLitragem) {
            pisst.setQBCProd(FormatUtils.formatDouble(model.getLong("vlBasePis").toString(), 4));
            pisst.setVAliqProd(FormatUtils.formatDouble(model.getStr("aliquotaPis"), 4));
        } else {
            pisst.setPPIS(formatDouble(model.getStr("aliquotaPis"), 4));
            pisst.setVBC(formatDouble(model.getStr("vlBasePis")));
        }

        pisst.setVPIS(formatDouble(model.getStr("valorPis"), 2));

        return pisst;
    }

    /**
     * Maps the numeric sitPisConfins to TipoSituacaoTributariaPIS and chooses the Aliq, Qtde, NT
     * or Outr subgroup. A return of null makes getImposto omit PIS. The cast to T is unchecked.
     */
    private static <T extends JAXBElement<?>> T getPis(Model model) {

        TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();
        // sitPisConfins must be present; a stored 1.0 becomes 1.
        int cstPicCofins = model.getDou("sitPisConfins").intValue();
        TipoSituacaoTributariaPIS sitPis = EnumUtils.getFromCodigo(TipoSituacaoTributariaPIS.values(), cstPicCofins);

        // An unknown code still yields a PIS element, with no subgroup set.
        if (sitPis == null) {
            return (T) objectFactory.createTNFeInfNFeDetImpostoPIS(pis);
        }

        switch (sitPis) {

            // SITUACAO00 and any code outside the listed cases return null, so the item has no PIS
            // element.
            case SITUACAO00:
                return null;

            case SITUACAO01:
            case SITUACAO02:
                pis.setPISAliq(getPisAliq(model));
                break;

            case SITUACAO03:
                pis.setPISQtde(getPisQtde(model));
                break;

            case SITUACAO04:
            case SITUACAO05:
            case SITUACAO06:
            case SITUACAO07:
            case SITUACAO08:
            case SITUACAO09:
                pis.setPISNT(getPisNt(model));
                break;

            case SITUACAO49:
            case SITUACAO50:
            case SITUACAO51:
            case SITUACAO52:
            case SITUACAO53:
            case SITUACAO54:
            case SITUACAO55:
            case SITUACAO56:
            case SITUACAO60:
            case SITUACAO61:
            case SITUACAO62:
            case SITUACAO63:
            case SITUACAO64:
            case SITUACAO65:
            case SITUACAO66:
            case SITUACAO67:
            case SITUACAO70:
            case SITUACAO71:
            case SITUACAO72:
            case SITUACAO73:
            case SITUACAO74:
            case SITUACAO75:
            case SITUACAO98:
            case SITUACAO99:
                pis.setPISOutr(getPisOutr(model));
                break;

            default:
                return null;
        }

        return (T) objectFactory.createTNFeInfNFeDetImpostoPIS(pis);
    }

    /**
     * CST is sitPisConfins formatted without decimals and left-padded to two digits, so 3 becomes
     * 03; base quantity and unit rate use four decimals.
     */
    private static PISQtde getPisQtde(Model model) {

        PISQtde pis = new PISQtde();

        pis.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));
        pis.setQBCProd(FormatUtils.formatDouble(model.getStr("vlBasePis"), 4));
        pis.setVAliqProd(formatDouble(model.getStr("aliquotaPis"), 4));
        pis.setVPIS(formatDouble(model.getDou("valorPis")));

        return pis;
    }

    /**
     * With litragem S the quantity-based base and unit rate are set; otherwise the percentage and
     * value base are set. Either way vPIS is written.
     */
    private static PISOutr getPisOutr(Model model) {

        PISOutr pis = new PISOutr();

        pis.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));

        String litragem = model.getStr("pisCofinsLitragem");
        boolean temLitragem = litragem != null && litragem.equalsIgnoreCase("S");

        if (temLitragem) {

            pis.setQBCProd(FormatUtils.formatDouble(model.getStr("vlBasePis"), 4));
            pis.setVAliqProd(formatDouble(model.getStr("aliquotaPis"), 4));

        } else {

            // The rate is formatted with default decimals and then again with four.
            pis.setPPIS(FormatUtils.formatDouble(formatDouble(model.getDou("aliquotaPis")), 4));
            pis.setVBC(FormatUtils.formatDouble(model.getDou("vlBasePis")));
        }

        pis.setVPIS(formatDouble(model.getDou("valorPis")));

        return pis;
    }

    /**
     * Only the CST, padded to two digits.
     */
    private static PISNT getPisNt(Model model) {

        PISNT pis = new PISNT();

        pis.setCST(lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));

        return pis;
    }

    /**
     * CST padded to two digits, rate with four decimals, base and value with default formatting.
     */
    private static PISAliq getPisAliq(Model model) {

        PISAliq pis = new PISAliq();

        pis.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));
        pis.setPPIS(formatDouble(model.getDou("aliquotaPis"), 4));
        pis.setVBC(formatDouble(model.getDou("vlBasePis")));
        pis.setVPIS(formatDouble(model.getDou("valorPis")));

        return pis;
    }

    /**
     * Builds the IPI group from the item's CST; getImposto omits IPI when this returns null. cEnq
     * comes from getCodEnquadramentoIPI, and producer CNPJ and seal fields are cleared.
     */
    private static TIpi getIpi(Model model) {

        // situacaoTributariaIpi must be present, since toString is called on it; it is left-padded
        // to two digits, so 0 becomes 00 and 50 stays 50.
        String cst = StringUtilsCustom.lpadTo(model.getInt("situacaoTributariaIpi").toString(), 2, '0');

        if (cst == null || cst.isEmpty()) {
            return null;
        }

        TIpi ipi = new TIpi();

        ipi.setCNPJProd(null);
        ipi.setCSelo(null);
        ipi.setQSelo(null);

        ipi.setCEnq(NotaFiscalConverter.getCodEnquadramentoIPI(model.getStr("codenquadramentoipi"), model.getStr("ambiente")));

        // CSTs 00, 49, 50 and 99 produce IPITrib, the 01 to 05 and 51 to 55 codes produce IPINT,
        // and any other CST sets neither.
        DocfiscalEnums.TipoStIpi stIpi = DocfiscalEnums.TipoStIpi.obterPorCodigo(NumberUtils.toInt(cst, -1));

        if (stIpi != null) {
            switch (stIpi) {
                case SITUACAO00:
                    ipi.setIPITrib(getIpiTrib(model));
                    break;

                case SITUACAO49:
                    ipi.setIPITrib(getIpiTrib(model));
                    break;

                case SITUACAO50:
                    ipi.setIPITrib(getIpiTrib(model));
                    break;

                case SITUACAO99:
                    ipi.setIPITrib(getIpiTrib(model));
                    break;

                case SITUACAO01:
                case SITUACAO02:
                case SITUACAO03:
                case SITUACAO04:
                case SITUACAO05:
                case SITUACAO51:
                case SITUACAO52:
                case SITUACAO53:
                case SITUACAO54:
                case SITUACAO55:
                    ipi.setIPINT(getIpiNt(model));
                    break;

                default:
                    break;
            }
        }

        // Without either subgroup the whole IPI group is dropped.
        if (ipi.getIPITrib() == null && ipi.getIPINT() == null) {
            ipi = null;
        }
        return ipi;
    }

    /**
     * Returns 999 while the current date is not after a fixed cutoff parsed from a dd/MM/yyyy
     * string, except in tpAmb 2. After the cutoff, or in tpAmb 2, it returns the given code,
     * falling back to 999 when it is null. The cutoff is parsed again on every call.
     */
    private static String getCodEnquadramentoIPI(String codEnqIPIFuncao, String ambiente) {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date minhaData = null;
        final Date dataAtual = new Date();

        try {
            minhaData = format.parse("02/11/2015");
        } catch (Exception e) {
            logger.debug("Erro ao realizar parse da data", e);
        }

        // tpAmb 2 skips the cutoff and goes straight to the given code.
        if (!dataAtual.after(minhaData) && !(ValidatorUtils.notNull(ambiente) && ambiente.equals("2"))) {
            return "999";
        } else if (codEnqIPIFuncao != null) {
            return codEnqIPIFuncao;
        } else {
            return "999";
        }
    }

    /**
     * CST padded as in getIpi, the rate with four decimals, the base with two.
     */
    private static IPITrib getIpiTrib(Model model) {

        IPITrib ipi = new IPITrib();

        ipi.setCST(StringUtilsCustom.lpadTo(model.getInt("situacaoTributariaIpi").toString(), 2, '0'));
        ipi.setPIPI(formatDouble(model.getDou("aliquotaIpi"), 4));
        ipi.setVBC(formatDouble(model.getDou("baseIpi"), 2));
        ipi.setVIPI(formatDouble(model.getDou("valorIpi")));

        int calculoIpi = (Long.parseLong(model.getInt("aliquotaIpi").toString()) > 0 ? 0 : 1);
        int vlipiporkgvenda = model.getInt("vlipiporkgvenda");

        if (calculoIpi == 2 && vlipiporkgvenda > 0) {
            ipi.setQUnid(model.getStr("pesoBruto"));
        }

        return ipi;
    }

    /**
     * Only the CST, formatted without decimals and padded to two digits.
     */
    private static IPINT getIpiNt(Model model) {

        IPINT ipi = new IPINT();

        ipi.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributariaIpi"), 0), 2, '0'));

        return ipi;
    }

    /**
     * Built with base, customs expenses and import tax from the model, and vIOF fixed at 0.
     */
    private static TNFe.InfNFe.Det.Imposto.II getIi(Model model) {

        // matches needs the whole string, so ^3(.*) means starts with 3; a present CFOP not
        // starting with 3 gives null, while a missing CFOP still produces the group.
        if (ValidatorUtils.notEmpty(model.getStr("cfop")) && !model.getStr("cfop").matches("^3(.*)")) {
            return null;
        }

        String vbc = StringUtilsCustom.string(formatDouble(model.getDou("baseIi")));
        String vDespAdu = StringUtilsCustom.string(formatDouble(model.getDou("valorDespesaAduaneira")));
        String vII = StringUtilsCustom.string(formatDouble(model.getDou("valorIi")));
        String vIof = "0";
        TNFe.InfNFe.Det.Imposto.II ii = new TNFe.InfNFe.Det.Imposto.II();

        ii.setVBC(vbc);
        ii.setVDespAdu(vDespAdu);
        ii.setVII(vII);
        ii.setVIOF(vIof);

        return ii;
    }

    /**
     * True when baseIcms is present and positive; the 30, 40 and 60 builders use it to switch to
     * the non-taxed-with-base CST.
     */
    private static boolean isBaseMaiorQueZero(Model modelProd) {
        return modelProd.getDou("baseIcms") != null && modelProd.getDou("baseIcms") > 0;
    }

    /**
     * Chooses one ICMS group through TipoSituacaoTributariaICMSSN, which covers both regular CSTs
     * and Simples Nacional CSOSNs. CSTs 40, 41 and 50 share ICMS40; CSOSNs 102, 103, 300 and 400
     * share ICMSSN102; 202 and 203 share ICMSSN202. Codes not handled leave the ICMS element with
     * no group.
     */
    private static ICMS getIcms(Model model, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        ICMS icms = new ICMS();
        // situacaoTributaria must be present since trim is called on it; non-numeric text becomes
        // 0.
        int cst = NumberUtils.toInt(model.getStr("situacaoTributaria").trim(), 0);
        TipoSituacaoTributariaICMSSN situacaoTributaria = TipoSituacaoTributariaICMSSN.obterPorCodigo(cst);

        switch (situacaoTributaria) {
            case SITUACAO00:
                icms.setICMS00(getIcms00(model));
                break;

            case SITUACAO10:
                icms.setICMS10(getIcms10(model));
                break;

            case SITUACAO20:
                icms.setICMS20(getIcms20(model));
                break;

            case SITUACAO30:
                icms.setICMS30(getIcms30(model));
                break;

            case SITUACAO40:
            case SITUACAO41:
            case SITUACAO50:
                icms.setICMS40(getIcms40(model, dadosAuxiliarWinthor));
                break;

            case SITUACAO51:
                icms.setICMS51(getIcms51(model));
                break;

            case SITUACAO60:
                gerarICMS60(model, icms);
                break;

            case SITUACAO70:
                icms.setICMS70(getIcms70(model));
                break;

            case SITUACAO90:
                icms.setICMS90(getIcms90(model));
                break;

            case SITUACAO101:
                icms.setICMSSN101(getIcmsSn101(model));
                break;

            case SITUACAO102:
            case SITUACAO103:
            case SITUACAO300:
            case SITUACAO400:
                icms.setICMSSN102(getIcmsSn102(model));
                break;

            case SITUACAO201:
                icms.setICMSSN201(getIcmsSn201(model));
                break;

            case SITUACAO202:
            case SITUACAO203:
                icms.setICMSSN202(getIcmsSn202(model));
                break;

            case SITUACAO500:
                icms.setICMSSN500(getIcmsSn500(model));
                break;

            case SITUACAO900:
                icms.setICMSSN900(getIcmsSn900(model));
                break;

            default:
                break;
        }

        return icms;
    }

    /**
     * For CST 60, products with an ANP code get the ICMSST group and others ICMS60; only one of
     * the two is set. A missing codigoanp becomes the text null before ANPUtils.isAnp sees it.
     */
    private static void gerarICMS60(Model model, ICMS icms) {
        String codigoAnp = String.valueOf(model.getLong("codigoanp"));
        logger.debug("codigo anp: " + codigoAnp);
        if (isGeraGrupoIcmsST(codigoAnp)) { // gera grupo ICMSST quando produto possui ANP
            logger.debug("entrou para gerar o grupo icmsst");

            icms.setICMSST(getIcmsSt(model));
        } else {
            icms.setICMS60(getIcms60(model));
        }
    }

    /**
     * Each subgroup appears only when its values are positive: own ICMS when base or value is, ST
     * when ST base or value is, SN credit when valorCreditoIcmsSn is, and FCP-ST when aliqicmsfecp
     * is.
     */
    private static ICMSSN900 getIcmsSn900(Model model) {

        ICMSSN900 icms = new ICMSSN900();

        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        // CSOSN is formatted without decimals and left-padded to three digits, so 900 stays 900.
        icms.setCSOSN(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 3, '0'));

        // Grupo de ICMS próprio somente com base ou valor de ICMS maior que zero
        Double vbc = model.getDou("baseIcms");
        Double vicms = model.getDou("valorIcms");

        if ((vbc > 0) || (vicms > 0)) {

            icms.setModBC(NotaFiscalConverter.getModalidadeICMS(model.getStr("modalidadeBcIcms")));
            icms.setVBC(formatDouble(vbc));

            icms.setPRedBC(formatDouble(model.getDou("percentualReducaoBc"), 4));

            icms.setPICMS(formatDouble(model.getDou("aliquotaIcms"), 4));

            icms.setVICMS(formatDouble(vicms));
        }

        Double vbcst = model.getDou("baseSt");
        Double vst = model.getDou("valorSt");

        if ((vbcst > 0) || (vst > 0)) {

            icms.setModBCST(getModalidadeBcSt(model));
            // pMVAST survives only when getModalidadeBcSt yields 4.
            icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
            icms.setVBCST(formatDouble(vbcst));
            icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
            icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
            icms.setVICMSST(formatDouble(vst));

        }

        Double vicmssn = model.getDou("valorCreditoIcmsSn");

        if ((vicmssn > 0)) {

            icms.setPCredSN(formatDouble(model.getStr("aliquotaCreditoSn"), 4));
            icms.setVCredICMSSN(formatDouble(vicmssn));

        }

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        // FCP-ST depends on the rate alone, so a positive rate with zero base still writes the
        // base as zero.
        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * With isGerarSTRetido, a positive basebcr fills the retained ST values and a zero base writes
     * zeros; without the flag no retained ST is written. Effective ICMS comes from addICMSEfetivo.
     */
    private static ICMSSN500 getIcmsSn500(Model model) {

        ICMSSN500 icms = new ICMSSN500();

        icms.setCSOSN(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 3, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));

        // Retained FCP-ST is added only when its own base is positive.
        if (model.getBoo("isGerarSTRetido")) {

            if (model.getDou("basebcr") > 0) {
                icms.setVBCSTRet(formatDouble(model.getDou("basebcr")));
                icms.setVICMSSTRet(formatDouble(model.getDou("stbcr")));
                icms.setPST(formatDouble(model.getDou("percstret"), 4));
                icms.setVICMSSubstituto(formatDouble(model.getDou("vlicmsbcr"), 2));

                Double baseFCPSTRet = model.getDou("vlbcfcpstret");
                Double percFCPSTRet = model.getDou("perfcpstret");
                Double valorFCPSTRet = model.getDou("vlfcpstret");

                if (baseFCPSTRet > 0) {
                    icms.setVBCFCPSTRet(formatDouble(baseFCPSTRet));
                    icms.setPFCPSTRet(formatDouble(percFCPSTRet, 4));
                    icms.setVFCPSTRet(formatDouble(valorFCPSTRet));
                }

            } else {
                icms.setVBCSTRet(formatDouble("0"));
                icms.setVICMSSTRet(formatDouble("0"));
                icms.setPST(formatDouble("0", 4));
                icms.setVICMSSubstituto(formatDouble("0", 2));
            }
        }

        // Runs whatever isGerarSTRetido says; addICMSEfetivo checks its own flag.
        NotaFiscalConverter.addICMSEfetivo(model, icms);

        return icms;
    }

    /**
     * All ST and SN credit fields are set without any positive-value check; FCP-ST only for a
     * positive rate.
     */
    private static ICMSSN201 getIcmsSn201(Model model) {

        ICMSSN201 icms = new ICMSSN201();

        icms.setCSOSN(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 3, '0'));
        icms.setModBCST(NotaFiscalConverter.getModalidadeBcSt(model));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
        icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
        icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
        icms.setVBCST(formatDouble(model.getDou("baseSt")));
        icms.setVICMSST(formatDouble(model.getDou("valorSt")));
        // pCredSN here uses two decimals, while getIcmsSn101 and getIcmsSn900 use four.
        icms.setPCredSN(formatDouble(model.getDou("aliquotaCreditoSn"), 2));
        icms.setVCredICMSSN(formatDouble(model.getDou("valorCreditoIcmsSn"), 2));

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * Same ST fields as getIcmsSn201 without the credit fields; FCP-ST only for a positive rate.
     */
    private static ICMSSN202 getIcmsSn202(Model model) {

        ICMSSN202 icms = new ICMSSN202();

        icms.setCSOSN(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 3, '0'));
        icms.setModBCST(NotaFiscalConverter.getModalidadeBcSt(model));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
        icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
        icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
        icms.setVBCST(formatDouble(model.getDou("baseSt")));
        icms.setVICMSST(formatDouble(model.getDou("valorSt")));

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * Only CSOSN and origin; these CSOSNs carry no values.
     */
    private static ICMSSN102 getIcmsSn102(Model model) {

        ICMSSN102 icms = new ICMSSN102();

        icms.setCSOSN(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 3, '0'));
        // Origin is origemMercadoria read as an int, or 0 when it is not numeric.
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));

        return icms;
    }

    /**
     * aliquotaCreditoSn and valorCreditoIcmsSn must be present, since toString is called on them.
     */
    private static ICMSSN101 getIcmsSn101(Model model) {

        ICMSSN101 icms = new ICMSSN101();

        icms.setCSOSN(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 3, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPCredSN(FormatUtils.formatDouble(model.getDou("aliquotaCreditoSn").toString(), 4));
        icms.setVCredICMSSN(FormatUtils.formatDouble(model.getDou("valorCreditoIcmsSn").toString()));

        return icms;
    }

    /**
     * As in getIcmsSn900, each part is optional: own ICMS and ST when their base or value is
     * positive, FCP and FCP-ST when their rate is positive.
     */
    private static ICMS90 getIcms90(Model model) {

        ICMS90 icms = new ICMS90();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));

        Double vbc = model.getDou("baseIcms");
        Double vicms = model.getDou("valorIcms");

        if ((vbc > 0) || (vicms > 0)) {

            icms.setModBC(NotaFiscalConverter.getModalidadeICMS(model.getStr("modalidadeBcIcms")));
            icms.setVBC(formatDouble(vbc));

            icms.setPRedBC(formatDouble(model.getDou("percentualReducaoBc"), 4));

            icms.setPICMS(formatDouble(model.getDou("aliquotaIcms"), 4));

            icms.setVICMS(formatDouble(vicms));
        }

        Double vbcst = model.getDou("baseSt");
        Double vst = model.getDou("valorSt");

        if ((vbcst > 0) || (vst > 0)) {

            icms.setModBCST(getModalidadeBcSt(model));
            icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
            icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
            icms.setVBCST(formatDouble(vbcst));

            icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
            icms.setVICMSST(formatDouble(vst));
        }

        // Desoneration needs a motive code and a positive value after getValorDesoneracao; without
        // either the tags are left out.
        Double vlicmsdeson = getValorDesoneracao(model.getDou("vlicmsdesoneracao"));

        if(ValidatorUtils.notEmpty(model.getStr("codmotivoicmsdesonerado")) && (vlicmsdeson > 0 )) {
        	icms.setMotDesICMS(model.getStr("codmotivoicmsdesonerado"));
        	icms.setVICMSDeson(formatDouble(vlicmsdeson));
        }

        Double baseFCP = model.getDou("vlbasefcpicms");
        Double percFCP = model.getDou("peracrescimofuncep");
        Double valorFCP = model.getDou("vlacrescimofuncep");

        if ((percFCP > 0)) {
            icms.setVBCFCP(formatDouble(baseFCP));
            icms.setPFCP(formatDouble(percFCP, 4));
            icms.setVFCP(formatDouble(valorFCP));
        }

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * Own and ST fields are always set; desoneration, FCP and FCP-ST stay optional as in
     * getIcms90.
     */
    private static ICMS70 getIcms70(Model model) {

        ICMS70 icms = new ICMS70();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setModBC(NotaFiscalConverter.getModalidadeICMS(model.getStr("modalidadeBcIcms")));
        icms.setModBCST(getModalidadeBcSt(model));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPICMS(formatDouble(model.getDou("aliquotaIcms"), 4));
        icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
        icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
        icms.setPRedBC(formatDouble(model.getDou("percentualReducaoBc"), 4));
        icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
        icms.setVBC(formatDouble(model.getDou("baseIcms")));
        icms.setVBCST(formatDouble(model.getDou("baseSt")));
        icms.setVICMS(formatDouble(model.getDou("valorIcms")));
        icms.setVICMSST(formatDouble(model.getDou("valorSt")));

        Double vlicmsdeson = getValorDesoneracao(model.getDou("vlicmsdesoneracao"));

        if(ValidatorUtils.notEmpty(model.getStr("codmotivoicmsdesonerado")) && (vlicmsdeson > 0 )) {
        	icms.setMotDesICMS(model.getStr("codmotivoicmsdesonerado"));
        	icms.setVICMSDeson(formatDouble(vlicmsdeson));
        }


        Double baseFCP = model.getDou("vlbasefcpicms");
        Double percFCP = model.getDou("peracrescimofuncep");
        Double valorFCP = model.getDou("vlacrescimofuncep");

        if ((percFCP > 0)) {
            icms.setVBCFCP(formatDouble(baseFCP));
            icms.setPFCP(formatDouble(percFCP, 4));
            icms.setVFCP(formatDouble(valorFCP));
        }

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * Origin and CST always; retained ST follows the same rules as getIcmsSn500, and effective
     * ICMS is added last.
     */
    private static ICMS60 getIcms60(Model model) {

        ICMS60 icms = new ICMS60();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));

        if (model.getBoo("isGerarSTRetido")) {

            if (model.getDou("basebcr") > 0) {
                icms.setVBCSTRet(formatDouble(model.getDou("basebcr")));
                icms.setVICMSSTRet(formatDouble(model.getDou("stbcr")));
                icms.setPST(formatDouble(model.getDou("percstret"), 4));
                icms.setVICMSSubstituto(formatDouble(model.getDou("vlicmsbcr"), 2));

                Double baseFCPSTRet = model.getDou("vlbcfcpstret");
                Double percFCPSTRet = model.getDou("perfcpstret");
                Double valorFCPSTRet = model.getDou("vlfcpstret");

                if (baseFCPSTRet > 0) {
                    icms.setVBCFCPSTRet(formatDouble(baseFCPSTRet));
                    icms.setPFCPSTRet(formatDouble(percFCPSTRet, 4));
                    icms.setVFCPSTRet(formatDouble(valorFCPSTRet));
                }

            } else {
                icms.setVBCSTRet(formatDouble("0"));
                icms.setVICMSSTRet(formatDouble("0"));
                icms.setPST(formatDouble("0", 4));
                icms.setVICMSSubstituto(formatDouble("0", 2));
            }

            // Only when retained ST is generated and baseIcms is positive is the CST switched to
            // SITUACAO_NAOTRIB_COMBASEICMS.
            if (isBaseMaiorQueZero(model)) {
                icms.setCST(DocfiscalEnums.TipoSituacaoTributariaICMSSN.SITUACAO_NAOTRIB_COMBASEICMS.getCodigoStr());
            }
        }

        NotaFiscalConverter.addICMSEfetivo(model, icms);

        return icms;
    }

    /**
     * Sets the effective-ICMS fields only when isGerarIcmsEfetivo is true and vlbaseefet is
     * positive; rates use four decimals and amounts two.
     */
    private static void addICMSEfetivo(Model model, ICMS60 icms) {
        if (model.getBoo("isGerarIcmsEfetivo")) {
            if (model.getDou("vlbaseefet") > 0) {
                Double vBCEfet = model.getDou("vlbaseefet");
                Double pICMSEfet = model.getDou("percicmsefet");
                Double vICMSEfet = model.getDou("vlicmsefet");
                Double percredbaseefet = model.getDou("percredbaseefet");

                icms.setPRedBCEfet(formatDouble(percredbaseefet, 4));
                icms.setVBCEfet(formatDouble(vBCEfet, 2));
                icms.setPICMSEfet(formatDouble(pICMSEfet, 4));
                icms.setVICMSEfet(formatDouble(vICMSEfet, 2));
            }
        }

    }

    /**
     * Same rules for the ICMSSN500 group, which has its own setter types.
     */
    private static void addICMSEfetivo(Model model, ICMSSN500 icms) {
        if (model.getBoo("isGerarIcmsEfetivo")) {
            if (model.getDou("vlbaseefet") > 0) {
                Double vBCEfet = model.getDou("vlbaseefet");
                Double pICMSEfet = model.getDou("percicmsefet");
                Double vICMSEfet = model.getDou("vlicmsefet");
                Double percredbaseefet = model.getDou("percredbaseefet");

                icms.setPRedBCEfet(formatDouble(percredbaseefet, 4));
                icms.setVBCEfet(formatDouble(vBCEfet, 2));
                icms.setPICMSEfet(formatDouble(pICMSEfet, 4));
                icms.setVICMSEfet(formatDouble(vICMSEfet, 2));
            }
        }

    }

    /**
     * Fills the deferral group from the model; FCP is added only for a positive rate.
     */
    private static ICMS51 getIcms51(Model model) {

        ICMS51 icms = new ICMS51();

        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setModBC(NotaFiscalConverter.getModalidadeICMS(model.getStr("modalidadeBcIcms")));

        Double baseICMS = model.getDou("baseIcms");
        Double percRedBc = model.getDou("percentualReducaoBc");
        Double aliqIcms = model.getDou("aliquotaIcms");
        Double vlIcmsOp = model.getDou("valorIcmsOperacao");
        Double icmsDif = model.getDou("valoricmsdif");
        Double vicmsDevido = model.getDou("valorIcmsDevido");

        Double aliqIcmsDif = model.getDou("aliquotaicmsdif");

        // The deferral rate is capped at 100, so a stored 120 is written as 100.
        if (aliqIcmsDif > 100) {
            aliqIcmsDif = 100d;
        }

        icms.setPRedBC(formatDouble(percRedBc, 4));
        icms.setVBC(formatDouble(baseICMS));
        icms.setPICMS(formatDouble(aliqIcms, 4));
        icms.setVICMSOp(formatDouble(vlIcmsOp));
        icms.setPDif(FormatUtils.formatDouble(aliqIcmsDif, 4));
        icms.setVICMSDif(formatDouble(icmsDif));
        // vICMS takes valorIcmsDevido, not valorIcms, so the value written is after deferral.
        icms.setVICMS(formatDouble(vicmsDevido));

        Double baseFCP = model.getDou("vlbasefcpicms");
        Double percFCP = model.getDou("peracrescimofuncep");
        Double valorFCP = model.getDou("vlacrescimofuncep");

        if ((percFCP > 0)) {
            icms.setVBCFCP(formatDouble(baseFCP));
            icms.setPFCP(formatDouble(percFCP, 4));
            icms.setVFCP(formatDouble(valorFCP));
        }

        return icms;
    }

    /**
     * Serves CSTs 40, 41 and 50: CST, origin and optional desoneration, then the CST switch when
     * baseIcms is positive.
     */
    private static ICMS40 getIcms40(Model model, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        ICMS40 icms = new ICMS40();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));

        Double vlicmsdeson = getValorDesoneracao(model.getDou("vlicmsdesoneracao"));
        
        if(ValidatorUtils.notEmpty(model.getStr("codmotivoicmsdesonerado")) && (vlicmsdeson > 0 )) {
        	
        	icms.setMotDesICMS(model.getStr("codmotivoicmsdesonerado"));
        	icms.setVICMSDeson(formatDouble(vlicmsdeson));
        	
        }

        // Base de ICMS maior que zero: CST de não tributada com base de ICMS
        if (isBaseMaiorQueZero(model)) {
            icms.setCST(DocfiscalEnums.TipoSituacaoTributariaICMSSN.SITUACAO_NAOTRIB_COMBASEICMS.getCodigoStr());
        }

        return icms;
    }

    private static int getMotivoDesoneracaoICMS(Model model, DadosAuxiliaresWinthor dadosAuxiliarWinthor) {

        Long valor = model.getLong("valorIcms");
        int motivoDesoneracaoICMS = 0;

        if (valor > 0) {

            if (StringUtilsCustom.hasText(NotaFiscalConverter.getDest(model).getISUF())) {

                motivoDesoneracaoICMS = 7;

            } else if (dadosAuxiliarWinthor.isOrgaoPublico()) {

                motivoDesoneracaoICMS = 8;

            } else {
                motivoDesoneracaoICMS = 0;
            }
        }
        return motivoDesoneracaoICMS;
    }

    /**
     * ST fields are always set; desoneration and FCP-ST are optional, and the CST switch for a
     * positive baseIcms changes only the CST.
     */
    private static ICMS30 getIcms30(Model model) {

        ICMS30 icms = new ICMS30();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setModBCST(getModalidadeBcSt(model));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
        icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
        icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
        icms.setVBCST(formatDouble(model.getDou("baseSt")));
        icms.setVICMSST(formatDouble(model.getDou("valorSt")));

        Double vlicmsdeson = getValorDesoneracao(model.getDou("vlicmsdesoneracao"));
        
        if(ValidatorUtils.notEmpty(model.getStr("codmotivoicmsdesonerado")) && (vlicmsdeson > 0 )) {
        	
        	icms.setMotDesICMS(model.getStr("codmotivoicmsdesonerado"));
        	icms.setVICMSDeson(formatDouble(vlicmsdeson));
        	
        }

        // Runs after the CST was set from situacaoTributaria, replacing it.
        if (isBaseMaiorQueZero(model)) {
            icms.setCST(DocfiscalEnums.TipoSituacaoTributariaICMSSN.SITUACAO_NAOTRIB_COMBASEICMS.getCodigoStr());
        }

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * Own ICMS with base reduction is always set; desoneration and FCP are optional.
     */
    private static ICMS20 getIcms20(Model model) {

        ICMS20 icms = new ICMS20();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setModBC(NotaFiscalConverter.getModalidadeICMS(model.getStr("modalidadeBcIcms")));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPICMS(formatDouble(model.getDou("aliquotaIcms"), 4));
        icms.setPRedBC(formatDouble(model.getDou("percentualReducaoBc"), 4));
        icms.setVBC(formatDouble(model.getDou("baseIcms")));
        icms.setVICMS(formatDouble(model.getDou("valorIcms")));

        Double vlicmsdeson = getValorDesoneracao(model.getDou("vlicmsdesoneracao"));
        
        if(ValidatorUtils.notEmpty(model.getStr("codmotivoicmsdesonerado")) && (vlicmsdeson > 0 )) {
        	
        	icms.setMotDesICMS(model.getStr("codmotivoicmsdesonerado"));
        	icms.setVICMSDeson(formatDouble(vlicmsdeson));
        	
        }
        
        Double baseFCP = model.getDou("vlbasefcpicms");
        Double percFCP = model.getDou("peracrescimofuncep");
        Double valorFCP = model.getDou("vlacrescimofuncep");

        if ((percFCP > 0)) {
            icms.setVBCFCP(formatDouble(baseFCP));
            icms.setPFCP(formatDouble(percFCP, 4));
            icms.setVFCP(formatDouble(valorFCP));
        }

        return icms;
    }

    /**
     * Own and ST fields are always set; FCP and FCP-ST only for positive rates.
     */
    private static ICMS10 getIcms10(Model model) {

        ICMS10 icms = new ICMS10();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setModBC(getModalidadeICMS(model.getStr("modalidadeBcIcms")));
        icms.setModBCST(NotaFiscalConverter.getModalidadeBcSt(model));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setPICMS(formatDouble(model.getDou("aliquotaIcms"), 4));
        icms.setPICMSST(formatDouble(model.getDou("aliquotaSt"), 4));
        icms.setPMVAST(NotaFiscalConverter.getPmvaSt(getModalidadeBcSt(model), formatDouble(model.getDou("percentualMargem"), 4)));
        icms.setPRedBCST(formatDouble(model.getDou("percentualReducaoSt"), 4));
        icms.setVBC(formatDouble(model.getDou("baseIcms")));
        icms.setVBCST(formatDouble(model.getDou("baseSt")));
        icms.setVICMS(formatDouble(model.getDou("valorIcms")));
        icms.setVICMSST(formatDouble(model.getDou("valorSt")));

        Double baseFCP = model.getDou("vlbasefcpicms");
        Double percFCP = model.getDou("peracrescimofuncep");
        Double valorFCP = model.getDou("vlacrescimofuncep");

        if ((percFCP > 0)) {
            icms.setVBCFCP(formatDouble(baseFCP));
            icms.setPFCP(formatDouble(percFCP, 4));
            icms.setVFCP(formatDouble(valorFCP));
        }

        Double baseFCPST = model.getDou("vlbasefcpst");
        Double percFCPST = model.getDou("aliqicmsfecp");
        Double valorFCPST = model.getDou("vlfecp");

        if ((percFCPST > 0)) {
            icms.setVBCFCPST(formatDouble(baseFCPST));
            icms.setPFCPST(formatDouble(percFCPST, 4));
            icms.setVFCPST(formatDouble(valorFCPST));
        }

        return icms;
    }

    /**
     * An empty or missing modality defaults to 3; any other text passes through unchanged.
     */
    private static String getModalidadeICMS(String modalidade) {
        return (string(modalidade).isEmpty()) ? "3" : modalidade;
    }

    /**
     * FCP rate and value only when the rate is positive; this group carries no FCP base.
     */
    private static ICMS00 getIcms00(Model model) {

        ICMS00 icms = new ICMS00();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setModBC(getModalidadeICMS(model.getStr("modalidadeBcIcms")));
        icms.setPICMS(formatDouble(model.getDou("aliquotaIcms"), 4));
        icms.setVBC(formatDouble(model.getDou("baseIcms")));
        icms.setVICMS(formatDouble(model.getDou("valorIcms")));

        Double percFCP = model.getDou("peracrescimofuncep");
        Double valorFCP = model.getDou("vlacrescimofuncep");

        if ((percFCP > 0)) {
            icms.setPFCP(formatDouble(percFCP, 4));
            icms.setVFCP(formatDouble(valorFCP));
        }

        return icms;
    }

    /**
     * Retained ST from basebcr, stbcr, percstret and vlicmsbcr, all written without a positive
     * check.
     */
    private static ICMSST getIcmsSt(Model model) {

        ICMSST icms = new ICMSST();

        icms.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("situacaoTributaria"), 0), 2, '0'));
        icms.setOrig(Integer.toString(NumberUtils.toInt(model.getStr("origemMercadoria"), 0)));
        icms.setVBCSTRet(FormatUtils.formatDouble(model.getDou("basebcr"), 2));
        icms.setVICMSSTRet(FormatUtils.formatDouble(model.getDou("stbcr"), 2));
        icms.setPST(FormatUtils.formatDouble(model.getDou("percstret"), 4));
        icms.setVICMSSubstituto(FormatUtils.formatDouble(model.getDou("vlicmsbcr"), 2));
        // The destination ST base and value are always written as zero.
        icms.setVBCSTDest(FormatUtils.formatDouble(new Double("0"), 2));
        icms.setVICMSSTDest(FormatUtils.formatDouble(new Double("0"), 2));

        return icms;
    }

    private static COFINSST getCofinsSt(Model model) {

        int cst = NumberUtils.toInt(model.getStr("sitPisConfins"), 0);

        if (cst != 5) {
            return null;
        }

        COFINSST cofins = new COFINSST();
        String litragem = model.getStr("pisCofinsLitragem");
        boolean temLitragem = litragem != null && litragem.equalsIgnoreCase("S");

        if (temLitragem) {
            cofins.setVAliqProd(formatDouble(model.getStr("aliquotaCofins"), 4));
            cofins.setQBCProd(FormatUtils.formatDouble(model.getStr("vlBaseConfins"), 4));
        } else {
            cofins.setPCOFINS(formatDouble(model.getStr("aliquotaCofins"), 4));
            cofins.setVBC(FormatUtils.formatDouble(model.getDou("vlBaseConfins")));
        }

        cofins.setVCOFINS(model.getStr("valorCofins"));

        return cofins;
    }

    /**
     * Shared JAXB factory that wraps imposto subgroups into JAXBElements; created once at class
     * initialisation and used by getImposto, getPis and getCofins.
     */
    private static ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Same code mapping as getPis but through TipoSituacaoTributariaCOFINS, choosing the Aliq,
     * Qtde, NT or Outr subgroup. The cast to T is unchecked.
     */
    private static <T extends JAXBElement<?>> T getCofins(Model model) {

        TNFe.InfNFe.Det.Imposto.COFINS cofins = new TNFe.InfNFe.Det.Imposto.COFINS();

        int cstPisCofins = model.getDou("sitPisConfins").intValue();

        TipoSituacaoTributariaCOFINS tsCofins = EnumUtils.getFromCodigo(TipoSituacaoTributariaCOFINS.values(), cstPisCofins);

        // An unknown code yields a COFINS element with no subgroup.
        if (tsCofins == null) {
            return (T) objectFactory.createTNFeInfNFeDetImpostoCOFINS(cofins);
        }

        switch (tsCofins) {
            case SITUACAO00:
                return null;
            case SITUACAO01:
            case SITUACAO02:
                cofins.setCOFINSAliq(getCofinsAliq(model));
                break;

            case SITUACAO03:
                cofins.setCOFINSQtde(getCofinsQtde(model));
                break;

            case SITUACAO04:
            case SITUACAO06:
            case SITUACAO05:
            case SITUACAO07:
            case SITUACAO08:
            case SITUACAO09:
                cofins.setCOFINSNT(getCofinsSnt(model));
                break;
            case SITUACAO49:
            case SITUACAO50:
            case SITUACAO51:
            case SITUACAO52:
            case SITUACAO53:
            case SITUACAO54:
            case SITUACAO55:
            case SITUACAO56:
            case SITUACAO60:
            case SITUACAO61:
            case SITUACAO62:
            case SITUACAO63:
            case SITUACAO64:
            case SITUACAO65:
            case SITUACAO66:
            case SITUACAO67:
            case SITUACAO70:
            case SITUACAO71:
            case SITUACAO72:
            case SITUACAO73:
            case SITUACAO74:
            case SITUACAO75:
            case SITUACAO98:
            case SITUACAO99:
                cofins.setCOFINSOutr(getCofinsOut(model));
                break;
            // Unlike getPis, unlisted codes fall through here and still return a COFINS element;
            // only SITUACAO00 returns null.
            default:
                break;

        }
        return (T) objectFactory.createTNFeInfNFeDetImpostoCOFINS(cofins);
    }

    /**
     * CST padded to two digits; quantity base and unit rate use four decimals.
     */
    private static COFINSQtde getCofinsQtde(Model model) {

        COFINSQtde cofins = new COFINSQtde();

        cofins.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));
        cofins.setQBCProd(FormatUtils.formatDouble(model.getDou("vlBaseConfins"), 4));
        cofins.setVAliqProd(formatDouble(model.getDou("aliquotaCofins"), 4));
        cofins.setVCOFINS(formatDouble(model.getDou("valorCofins")));

        return cofins;
    }

    /**
     * With litragem S the unit rate and quantity base are set; otherwise the percentage and value
     * base. vCOFINS is written either way.
     */
    private static COFINSOutr getCofinsOut(Model model) {

        COFINSOutr cofins = new COFINSOutr();

        cofins.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));

        String litragem = model.getStr("pisCofinsLitragem");
        boolean temLitragem = litragem != null && litragem.equalsIgnoreCase("S");
        // Formatted with default decimals here and again with four when set as pCOFINS.
        String vAliq = formatDouble(model.getDou("aliquotaCofins"));

        if (temLitragem) {
            cofins.setVAliqProd(formatDouble(model.getDou("aliquotaCofins"), 4));
            cofins.setQBCProd(FormatUtils.formatDouble(model.getStr("vlBaseConfins"), 4));
        } else {
            cofins.setPCOFINS(FormatUtils.formatDouble(vAliq, 4));
            cofins.setVBC(FormatUtils.formatDouble(model.getDou("vlBaseConfins")));
        }

        cofins.setVCOFINS(formatDouble(model.getDou("valorCofins")));

        return cofins;
    }

    /**
     * Only the CST, padded to two digits.
     */
    private static COFINSNT getCofinsSnt(Model model) {

        COFINSNT cofins = new COFINSNT();

        cofins.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));

        return cofins;
    }

    /**
     * CST padded to two digits, rate with four decimals, base with two.
     */
    private static COFINSAliq getCofinsAliq(Model model) {

        COFINSAliq cofins = new COFINSAliq();

        cofins.setCST(StringUtilsCustom.lpadTo(formatDouble(model.getStr("sitPisConfins"), 0), 2, '0'));
        cofins.setPCOFINS(formatDouble(model.getDou("aliquotaCofins"), 4));
        cofins.setVBC(formatDouble(model.getDou("vlBaseConfins"), 2));
        cofins.setVCOFINS(formatDouble(model.getDou("valorCofins")));

        return cofins;
    }

    /**
     * True for an exit note (tpNF 1) with idDest 3, or for any CFOP in the list of
     * validarCFOPParaUnidadeTributariaExterna regardless of idDest.
     */
    private static boolean deveGerarUnidadeTributariaExterna(String idDest, String tpNf, String cfop) {

        if (("3".equals(idDest) && "1".equals(tpNf)) || validarCFOPParaUnidadeTributariaExterna(cfop)) {
            return true;
        }

        return false;
    }

    /**
     * Exact match against ten CFOPs; null or empty gives false.
     */
    private static boolean validarCFOPParaUnidadeTributariaExterna(String cfop) {

        boolean retorno = false;

        if (StringUtilsCustom.isEmpty(cfop)) {
            return retorno;
        }

        switch (cfop) {
            case "1501":
                retorno = true;
                break;
            case "2501":
                retorno = true;
                break;
            case "5501":
                retorno = true;
                break;
            case "5502":
                retorno = true;
                break;
            case "5504":
                retorno = true;
                break;
            case "5505":
                retorno = true;
                break;
            case "6501":
                retorno = true;
                break;
            case "6502":
                retorno = true;
                break;
            case "6504":
                retorno = true;
                break;
            case "6505":
                retorno = true;
                break;

            default:
                break;
        }

        return retorno;
    }

    private static boolean isGeraGrupoIcmsST(String codigoAnp) {
        // gera grupo ICMSST quando o produto possui código ANP
        return ANPUtils.isAnp(codigoAnp);
    }

    /**
     * Builds the technical-responsible group from ResponsavelTecnico constants: CNPJ, phone and
     * idCSRT keep digits only, and contact and email are trimmed. idCSRT and the hash are set only
     * when non-empty.
     */
    public static TInfRespTec getRespTec() {

        TInfRespTec resp = new TInfRespTec();

        resp.setCNPJ(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.CNPJ.getDescricao()));
        resp.setXContato(StringUtilsCustom.trim(ResponsavelTecnico.XCONTATO.getDescricao()));
        resp.setEmail(StringUtilsCustom.trim(ResponsavelTecnico.EMAIL.getDescricao()));
        resp.setFone(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.TELEFONE.getDescricao()));

        String idcsrt = ResponsavelTecnico.IDCSRT.getDescricao();
        if (!StringUtilsCustom.isEmpty(idcsrt)) {
            resp.setIdCSRT(StringUtilsCustom.removeNonNumber(ResponsavelTecnico.IDCSRT.getDescricao()));
        }

        String hashcsrt = ResponsavelTecnico.HASHCSRT.getDescricao();
        if (!StringUtilsCustom.isEmpty(hashcsrt)) {
            // fazer o decode base64
            byte[] decodedBytes = java.util.Base64.getDecoder().decode(StringUtilsCustom.trim(ResponsavelTecnico.HASHCSRT.getDescricao()));
            // The hash text is Base64-decoded into raw bytes; text that is not valid Base64 makes
            // the decoder throw IllegalArgumentException.
            resp.setHashCSRT(decodedBytes);
        }

        return resp;
    }

    /**
     * Keeps pmva only when the modality is 4, else null so pMVAST is omitted. Callers pass
     * getModalidadeBcSt, which turns 1, 2 and 3 into 4, so pmva survives for original modalities 1
     * to 4.
     */
    private static String getPmvaSt(String modalidade, String pmva) {

        String pmva_temp = pmva;

        if (!"4".equals(modalidade)) {
            pmva_temp = null;
        }

        return pmva_temp;
    }

    /**
     * modalidadeBcSt must be present since toString is called on it. Modalities 1, 2 and 3 become
     * 4; others pass through, so 2 gives 4 and 5 stays 5.
     */
    private static String getModalidadeBcSt(Model model) {

        String modalidade = model.getLong("modalidadeBcSt").toString();

        if ("1".equals(modalidade) || "2".equals(modalidade) || "3".equals(modalidade)) {
            modalidade = "4";
        }

        return modalidade;
    }

    private static double getValorDesoneracao(double valorDesoneracao) {
        // Valores positivos abaixo de 0.01 são elevados para 0.01
        double valorMinimo = 0.01;

        // Example: 0.004 becomes 0.01, while 0, negatives and 0.5 are returned unchanged; callers
        // then require a positive result before writing the desoneration.
        if (valorDesoneracao > 0 && valorDesoneracao < valorMinimo) {
            return valorMinimo;
        }

        return valorDesoneracao;
    }
}
