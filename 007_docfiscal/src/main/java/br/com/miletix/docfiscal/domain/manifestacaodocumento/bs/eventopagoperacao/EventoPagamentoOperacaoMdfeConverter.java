/*
 * Builds the MDF-e payment-of-operation event as a JAXB TEvento from a parameter Model, the
 * issuing state and the reception-event service data. create fills the event envelope and calls
 * getDetEvento, which takes the root element of the Document built by getEvIncDFeMDFe and stores
 * it as the event detail. getEvIncDFeMDFe assembles an EvPagtoOperMDFe from trip counts and a map
 * of payments, marshals it to a UTF-8 XML fragment and parses that back into DOM. Each payment
 * entry becomes an InfPag with its bank data and components, plus every installment from the
 * shared "itensAPrazo" list. create writes "versao" into params before getDetEvento reads it, so
 * that order must hold.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventopagoperacao;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.EvPagtoOperMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;

@Component
public class EventoPagamentoOperacaoMdfeConverter {

    public static int TIME_ZONE_CONSTANT = 3600000;
    /**
     * Built once for the class and shared by every call; a new Marshaller is created per call
     * because marshallers are not thread-safe.
     */
    private static JAXBContext context;

    @Autowired
    private ConfiguracaoTimeZone configTimeZone;

    private static Logger log = LoggerFactory.getLogger(EventoPagamentoOperacaoMdfeConverter.class);

    static {
        ObjectFactory factory = new ObjectFactory();
        try {
            // Registers every class in the package of ObjectFactory, so EvPagtoOperMDFe can be
            // marshalled with this context.
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            // Rethrowing makes class initialization fail, so later uses of the class throw
            // NoClassDefFoundError instead of running without a context.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Expects params to hold chavemdfe, ambientemdfe, cnpj, protocolomdfe, numviagem, qtdviagens
     * and a non-null pagamentos map; it also adds a "versao" entry to params.
     */
    public TEvento create(Model params, TUf estado, MdfeRecepcaoEvento recepcaoEvento) {

        // recepcaoEvento.getVersao() returns the fixed "3.00", which becomes both the event
        // version and, through params, the detail version.
        String versao = recepcaoEvento.getVersao();
        String chave = params.getStr("chavemdfe");

        TEvento evento = new TEvento();
        evento.setVersao(versao);

        // getDetEvento reads "versao" back from params, so removing or moving this below the
        // getDetEvento call would leave the detail version unset.
        params.add("versao", versao);

        TEvento.InfEvento infEvento = new TEvento.InfEvento();
        infEvento.setChMDFe(chave);
        infEvento.setCOrgao(estado.getIbgeCode().toString());
        // The sequence number is always "1", so the Id below always ends in "01".
        infEvento.setNSeqEvento("1");

        DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(params.getStr("ambientemdfe"));
        String ambiente = String.valueOf(tipoAmbiente.getCodigo());
        infEvento.setTpAmb(ambiente);

        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
        // Formats the current instant with the date-time-timezone pattern; the next line hands it
        // to configTimeZone to be adjusted for the state named by estado.name().
        String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

        infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dhEvento, estado.name()));
        // tpEvento must be set before the Id line, which reads it back through getTpEvento.
        infEvento.setTpEvento("110116");
        infEvento.setDetEvento(getDetEvento(params));

        // Example: tpEvento "110116", key K and sequence "1" padded to "01" give "ID110116" + K +
        // "01".
        infEvento.setId("ID" + infEvento.getTpEvento() + chave + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
        infEvento.setCNPJ(params.getStr("cnpj"));

        evento.setInfEvento(infEvento);

        return evento;
    }

    /**
     * Depends on create having already stored "versao" in params.
     */
    private TEvento.InfEvento.DetEvento getDetEvento(Model params) {
        TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
        det.setAny(getEvIncDFeMDFe(params).getDocumentElement());
        det.setVersaoEvento(params.getStr("versao"));
        return det;
    }

    /**
     * Returns null only if converting the XML string to UTF-8 bytes throws
     * UnsupportedEncodingException; a marshalling failure is thrown as PCFException instead.
     */
    public Document getEvIncDFeMDFe(Model model) {
        EvPagtoOperMDFe eventoPagamento = new EvPagtoOperMDFe();
        eventoPagamento.setDescEvento("Pagamento Operação MDF-e");
        eventoPagamento.setNProt(model.getStr("protocolomdfe"));
        eventoPagamento.setInfViagens(getInfViagens(model));

        // Maps each payment Model to its component list; the cast is unchecked, and the map must
        // not be null because isEmpty is called on it.
        Map<Model, ListModel> pagamentos = (Map<Model, ListModel>) model.get("pagamentos");
        if (!pagamentos.isEmpty()) {
            // A single installment list is passed to every payment, so each InfPag receives all of
            // the installments.
            ListModel itensAPrazo = model.getListModel("itensAPrazo");
            for (Map.Entry<Model, ListModel> pagamento : pagamentos.entrySet()) {
                eventoPagamento.getInfPag().add(getInfPag(pagamento.getKey(), pagamento.getValue(), itensAPrazo));
            }
        }

        StringResult result = new StringResult();
        Marshaller marshaller = null;
        try {
            marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            // Fragment mode leaves out the XML declaration, so the output is just the element that
            // is parsed back into a Document below.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            // The QName supplies the root element name and namespace explicitly, wrapping the
            // object in a JAXBElement.
            marshaller.marshal(new JAXBElement(new QName("http://www.portalfiscal.inf.br/mdfe", "evPagtoOperMDFe"),
                    EvPagtoOperMDFe.class, eventoPagamento), result);
        } catch (JAXBException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage());
        }

        String xml = result.toString();

        try {
            // Parsing back into DOM lets getDetEvento place the root element into the detail's any
            // content.
            return DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            log.debug("Erro ao converter MDF-e", e);
        }

        return null;
    }

    private EvPagtoOperMDFe.InfViagens getInfViagens(Model model) {
        EvPagtoOperMDFe.InfViagens infViagens = new EvPagtoOperMDFe.InfViagens();
        // Both values are padded to five digits, e.g. numviagem 7 becomes "00007" and qtdviagens
        // 12 becomes "00012".
        infViagens.setNroViagem(StringUtilsCustom.lpadTo(Integer.toString(model.getInt("numviagem")), 5, '0'));
        infViagens.setQtdViagens(StringUtilsCustom.lpadTo(Integer.toString(model.getInt("qtdviagens")), 5, '0'));
        return infViagens;
    }

    private EvPagtoOperMDFe.InfPag getInfPag(Model pagamento, ListModel componentes, ListModel itensAPrazo) {
        EvPagtoOperMDFe.InfPag infPag = new EvPagtoOperMDFe.InfPag();
        // An empty name is stored as null rather than as an empty string.
        infPag.setXNome(StringUtilsCustom.isEmpty(pagamento.getStr("nomeresppgto")) ? null : pagamento.getStr("nomeresppgto"));

        String cpfOuCnpj = pagamento.getStr("cnpjcpfresppgto");

        // The length picks the identifier type: 11 characters set CPF, 14 set CNPJ, and any other
        // length goes to the foreign-ID field; a null value would throw here.
        switch (cpfOuCnpj.length()) {
            case 11:
                infPag.setCPF(cpfOuCnpj);
                break;
            case 14:
                infPag.setCNPJ(cpfOuCnpj);
                break;
            default:
                infPag.setIdEstrangeiro(cpfOuCnpj);
        }

        infPag.setIndPag(Integer.toString(pagamento.getInt("indpag")));

        infPag.setVContrato(FormatUtils.formatDouble(pagamento.getDou("vlcontrato")));
        infPag.setInfBanc(getInfBanc(pagamento));

        // componentes must not be null; an empty list adds no Comp entries.
        for (Model componente : componentes) {
            infPag.getComp().add(getComp(componente));
        }

        // A null or empty installment list adds no InfPrazo.
        if (CollectionUtils.isNotEmpty(itensAPrazo)) {
            for (Model item : itensAPrazo) {
                infPag.getInfPrazo().add(getInfPrazo(item));
            }
        }
        return infPag;
    }

    private EvPagtoOperMDFe.InfPag.InfBanc getInfBanc(Model pagamento) {
        EvPagtoOperMDFe.InfPag.InfBanc infBanc = new EvPagtoOperMDFe.InfPag.InfBanc();
        // Exactly one form of bank data is set: a positive cnpjipef is padded to 14 digits;
        // otherwise, e.g., agency 12 and bank 1 become "0012" and "001".
        if (pagamento.getLong("cnpjipef") > 0) {
            infBanc.setCNPJIPEF(StringUtilsCustom.lpadTo(Long.toString(pagamento.getLong("cnpjipef")), 14, '0'));
        } else {
            infBanc.setCodAgencia(String.format("%04d", pagamento.getInt("codagencia")));
            infBanc.setCodBanco(String.format("%03d", pagamento.getInt("codbanco")));
        }
        return infBanc;
    }

    private EvPagtoOperMDFe.InfPag.Comp getComp(Model componente) {
        EvPagtoOperMDFe.InfPag.Comp comp = new EvPagtoOperMDFe.InfPag.Comp();
        comp.setTpComp(componente.getStr("tpcomponente"));
        comp.setVComp(FormatUtils.formatDouble(componente.getDou("vlcomponente")));
        // An empty description is stored as null rather than as an empty string.
        comp.setXComp(StringUtilsCustom.isEmpty(componente.getStr("descricaocomponente")) ?
                null : componente.getStr("descricaocomponente"));
        return comp;
    }

    private EvPagtoOperMDFe.InfPag.InfPrazo getInfPrazo(Model prazo) {
        EvPagtoOperMDFe.InfPag.InfPrazo infPrazo = new EvPagtoOperMDFe.InfPag.InfPrazo();
        // The installment number is padded to three digits, e.g. "2" becomes "002"; empty stays
        // null.
        infPrazo.setNParcela(StringUtilsCustom.isEmpty(prazo.getStr("numparcela")) ?
                null : StringUtilsCustom.lpadTo(prazo.getStr("numparcela"), 3, '0'));

        // The due date is copied only when present; otherwise it stays unset on infPrazo.
        if (!StringUtilsCustom.isEmpty(prazo.getStr("dtvenc"))) {
            infPrazo.setDVenc(prazo.getStr("dtvenc"));
        }

        infPrazo.setVParcela(FormatUtils.formatDouble(prazo.getDou("valorparcela")));

        return infPrazo;
    }
}
