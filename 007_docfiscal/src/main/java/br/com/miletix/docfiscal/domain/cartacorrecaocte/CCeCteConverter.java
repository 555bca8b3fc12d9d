/*
 * Builds a CT-e correction-letter event (TEvento) from a Model of request parameters. convert sets
 * the version and delegates to getInfEvento, which fills the header fields and embeds the detail
 * built by getDetEvento. getDetEvento marshals an EvCCeCTe with the static JAXBContext and parses
 * the result into a DOM element. The event Id is derived last from fields already set on the
 * header. getCnpj separately reads a 44-character segment out of an Id string.
 */
package br.com.miletix.docfiscal.domain.cartacorrecaocte;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.ct.evento.cc.EvCCeCTe;
import br.com.miletix.docfiscal.domain.ct.evento.cc.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;

class CCeCteConverter {
    private static Logger log = LoggerFactory.getLogger(CCeCteConverter.class);

    /**
     * One context is shared by all calls. If creating it fails, the error is logged and
     * class initialization fails.
     */
    private static JAXBContext context;
    static {
        ObjectFactory objectFactory = new ObjectFactory();
        try {
            context = JAXBContext.newInstance(objectFactory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private static final String CARTA_CORRECAO = "Carta de Correcao";

    public static TEvento convert(Model params) {
        TEvento evento = new TEvento();
        evento.setInfEvento(getInfEvento(params));
        evento.setVersao("1.00");
        return evento;
    }

    private static TEvento.InfEvento getInfEvento(Model params) {
        // The parameter named "chavenfe" supplies the CT-e access key.
        String chaveNfe = params.getStr("chavenfe");

        TEvento.InfEvento infEvento = new TEvento.InfEvento();
        infEvento.setChCTe(chaveNfe);

        String cpfCnpj = StringUtilsCustom.removeNonNumber(params.getStr("cnpjcpf"));
        if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
            infEvento.setCNPJ(cpfCnpj);
        } else {
            infEvento.setCNPJ(cpfCnpj);
        }

        // cOrgao receives the IBGE code of the issuer's state; if fromValue yields null, cOrgao
        // stays null.
        TUf tuf = TUf.fromValue(params.getStr("siglaUfEmitente"));

        String ibge = null;

        if (tuf != null) {
            ibge = tuf.getIbgeCode().toString();
        }

        infEvento.setCOrgao(ibge);
        infEvento.setDhEvento(params.getStr("novaDataHoraEvento"));
        infEvento.setNSeqEvento(params.getStr("numerosequencia"));
        infEvento.setTpAmb(params.getStr("tipoAmbiente"));
        // The event type is fixed and becomes part of the Id below.
        infEvento.setTpEvento("110110");
        infEvento.setDetEvento(getDetEvento(params));

        // This must come after tpEvento, chCTe and nSeqEvento are set, since getIdCce reads them
        // back from infEvento.
        String idCce = getIdCce(infEvento);
        infEvento.setId(idCce);

        return infEvento;
    }

    private static TEvento.InfEvento.DetEvento getDetEvento(Model params) {
        TEvento.InfEvento.DetEvento detEvento = new TEvento.InfEvento.DetEvento();
        detEvento.setAny(getCartaCorrecao(params).getDocumentElement());
        detEvento.setVersaoEvento("3.00");
        return detEvento;
    }

    private static Document getCartaCorrecao(Model params) {

        EvCCeCTe evCCeCTe = new EvCCeCTe();
        evCCeCTe.setDescEvento(CARTA_CORRECAO);
        evCCeCTe.setXCondUso(params.getStr("condicaouso"));

        // The "informacoesAdicionais" entry must be present and be a ListModel; each element
        // becomes one InfCorrecao, and an empty list produces an event with no corrections.
        ListModel informacoesAdicionaisListModel = (ListModel) params.get("informacoesAdicionais");

        for (Model model : informacoesAdicionaisListModel) {
            // Each entry is wrapped in ModelWrapper before its fields are read.
            model = new ModelWrapper(model);

            EvCCeCTe.InfCorrecao infCorrecao = new EvCCeCTe.InfCorrecao();
            infCorrecao.setCampoAlterado(model.getStr("campoAlterado"));
            infCorrecao.setGrupoAlterado(model.getStr("grupoAlterado"));
            infCorrecao.setNroItemAlterado(model.getStr("numeroItemAlterado"));
            infCorrecao.setValorAlterado(model.getStr("valorAlterado"));
            evCCeCTe.getInfCorrecao().add(infCorrecao);
        }

        StringResult result = new StringResult();
        Marshaller marshaller = null;
        try {
            marshaller = context.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            // With JAXB_FRAGMENT set, no XML declaration is written, so the output is only the
            // evCCeCTe element.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            // The root is wrapped explicitly in a JAXBElement with the CT-e namespace and the name
            // evCCeCTe.
            marshaller.marshal(new JAXBElement<EvCCeCTe>(new QName("http://www.portalfiscal.inf.br/cte", "evCCeCTe"), EvCCeCTe.class, evCCeCTe), result);

        } catch (JAXBException e) {
            // Marshalling failures surface to the caller as a PCFException with
            // ERROR_NOT_EXPECTED.
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage());
        }

        String xml = result.toString();

        try {
            // The XML passes through textoPadraoSoap, is encoded as UTF-8 and parsed back into a
            // DOM Document; if the encoding is unsupported, the error is logged at debug level and
            // null is returned.
            return DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(StringUtilsCustom.textoPadraoSoap(xml).getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            log.debug("Erro ao converter carta de correçao CT-e", e);
        }
        return null;
    }

    private static String getIdCce(TEvento.InfEvento infEvento) {
        StringBuilder idCce = new StringBuilder();
        // Concatenates "ID", the event type, the 44-character key and the sequence number after
        // lpadTo with width 2 and '0'; for key K and sequence "1", left padding gives "ID110110" +
        // K + "01", 54 characters in all.
        idCce.append("ID").append(infEvento.getTpEvento()).append(infEvento.getChCTe()).append(StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
        return idCce.toString();
    }

    public static String getCnpj(String id) {
        // Passes the 44 characters at indexes 6 to 49 to NfeUtils.getCnpj; an id shorter than 50
        // characters makes substring throw StringIndexOutOfBoundsException.
        return NfeUtils.getCnpj(id.substring(6, 50));
    }
}
