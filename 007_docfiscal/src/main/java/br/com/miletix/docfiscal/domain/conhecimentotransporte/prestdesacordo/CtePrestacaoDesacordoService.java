/*
 * Sends a CT-e prestação em desacordo event of type 610110 to SEFAZ and returns the outcome as
 * "serviceCode|xml". enviar looks the CT-e up by access key, derives the environment and issuing
 * state, builds a TEvento in create, then signs it in prepararParaEnvio, which also saves the
 * signed XML to disk. It posts the event through SefazRequest and unmarshals the TRetEvento reply.
 * On a homologated status, atualizarStatusPrestacaoDesacordo records the protocol, reads the
 * signed file back, wraps it with the reply as procEventoCTe and stores that on disk and in the
 * database. Failed lookups and a failed send become status-999 replies.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.prestdesacordo;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.EvPrestDesacordo;
import br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento;
import br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TProcEvento;
import br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.information.CteRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class CtePrestacaoDesacordoService {
    private static final Logger log = LoggerFactory.getLogger(CtePrestacaoDesacordoService.class);

    @Autowired
    private CertificadoBs certificadoBS;

    @Autowired
    private NfeBs nfeBs;

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @Autowired
    private SefazRequest sefazRequest;

    @Autowired
    private ConfiguracaoTimeZone configTimeZone;

    @Autowired
    private ConhecimentoTransporteBs conhecimentoTransporteBs;

    public static int TIME_ZONE_CONSTANT = 3600000;

    /**
     * Shared by create, marshal and unMarshal. A JAXBContext is thread-safe, so a single one
     * serves all calls, while marshallers and unmarshallers are created per call.
     */
    private static JAXBContext context;
    private static final String CARTA_CORRECAO = "Carta de Correcao";


    static {
        // The context is built once for the event classes' package. If creation fails the error is
        // logged and class initialization fails.
        ObjectFactory factory = new ObjectFactory();
        try {
            // Built from the package of the generated ObjectFactory, so TEvento, TRetEvento,
            // TProcEvento and EvPrestDesacordo can all be written and read with this one context.
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized, so calls on this singleton bean run one at a time through signing, sending and
     * file handling.
     */
    public synchronized String enviar(PrestacaoDesacordoCteInfo info) {

        DocfiscalEnums.TipoServico servico = info.getServico();
        Model dadosCte = buscarDadosPorChaveCte(info.getChaveCte());
        // CollectionUtils.isEmpty also treats a null Model as empty, so a key missing from the
        // database ends here.
        if (CollectionUtils.isEmpty(dadosCte)) {
            log.debug("Cancelamento: Chave CT-e não encontrada!");
            RespostaPrestacaoDesacordo rc = gerarRetornoComErro("Cancelamento: Chave CT-e não encontrada!");
            return gerarXmlRetorno(rc, info);
        }

        // The stored abbreviation in ambientecte must map to a TipoAmbiente. Its numeric code then
        // selects the endpoint and becomes tpAmb in the event.
        DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(dadosCte.getStr("ambientecte"));
        if (tipoAmbiente == null) {
            log.debug("Ambiente CT-e inválido!");
            RespostaPrestacaoDesacordo rc = gerarRetornoComErro("Ambiente CT-e inválido!");
            return gerarXmlRetorno(rc, info);
        }

        String ambiente = String.valueOf(tipoAmbiente.getCodigo());

        // The state is derived from the access key itself, and a null result means no TUf matches
        // the key.
        TUf estado = NfeUtils.getTuf(info.getChaveCte());
        if (estado == null) {
            log.debug("UF do emitente CT-e inválido!");
            RespostaPrestacaoDesacordo rc = gerarRetornoComErro("UF do emitente CT-e inválido!");
            return gerarXmlRetorno(rc, info);
        }

        String recepcaoUri = configuracaoBs.getRecepcaoEventoUri(estado.name(), ambiente, servico);
        // The state's IBGE code becomes cUF in the SOAP header, and create sets the same code as
        // cOrgao.
        CteRecepcaoEvento cteRecepcaoEvento = new CteRecepcaoEvento(recepcaoUri, estado.getIbgeCode(), info.getCodigoFilial());

        // This CNPJ is written, reduced to its digits, into the event, and it also names the
        // folder where the signed XML is saved.
        String cnpj = getCnpjEmitentePorFilial(info.getCodigoFilial());
        TEvento evento = create(info, cnpj, cteRecepcaoEvento, tipoAmbiente, estado.name());
        String xml = prepararParaEnvio(evento, info.getCodigoFilial(), cnpj);
        TRetEvento retEvento = null;
        boolean hasError = false;
        try {
            // Only PCFException is caught here. A RuntimeException from unMarshal on an unreadable
            // reply, or from create before this point, reaches the caller.
            retEvento = enviar(xml, cteRecepcaoEvento);
        } catch (PCFException e) {
            log.error(e.getModelError().getMessage(), e);
            hasError = true;
        }

        if (hasError) {
            // sem retorno da Sefaz não há evento a registrar
            return gerarXmlRetorno(gerarRetornoComErro("Erro ao enviar evento CT-e!"), info);
        }

        // Called for every reply, but it acts only on the homologated status. The event Id is
        // passed so the signed file saved under that Id can be found again.
        atualizarStatusPrestacaoDesacordo(retEvento, evento.getInfEvento().getId(), ambiente, info.getChaveCte(), estado, info.getCodigoFilial(), info.getObservacao());

        RespostaPrestacaoDesacordo rc = new RespostaPrestacaoDesacordo();
        TRetEvento.InfEvento infEvento = retEvento.getInfEvento();
        // tpAmb and cStat arrive as strings and are parsed here, so a non-numeric value throws
        // NumberFormatException out of enviar.
        rc.setAmbiente(Byte.parseByte(infEvento.getTpAmb()));
        rc.setNumeroProtocolo(infEvento.getNProt());
        rc.setDataHoraRecibo(infEvento.getDhRegEvento());

        String xEvento = infEvento.getXEvento();
        // The description is the event text xEvento when it has text, and otherwise the reason
        // text xMotivo.
        rc.setDescricao(StringUtilsCustom.hasText(xEvento) ? xEvento : infEvento.getXMotivo());
        rc.setStatus(Integer.parseInt(infEvento.getCStat()));

        String retorno = gerarXmlRetorno(rc, info);

        return retorno;
    }

    /**
     * Builds the unsigned event: key, sender CNPJ digits, cOrgao, sequence, the marshalled detail,
     * local dhEvento, tpAmb, type and Id. It calls getTuf on the key again, relying on enviar
     * having already rejected keys without a state.
     */
    private TEvento create(PrestacaoDesacordoCteInfo info, String cnpj, CteRecepcaoEvento cteRecepcaoEvento, DocfiscalEnums.TipoAmbiente ambiente, String estado) {
        TEvento evento = new TEvento();
        evento.setVersao(cteRecepcaoEvento.getVersao());

        TEvento.InfEvento infEvento = new TEvento.InfEvento();

        infEvento.setChCTe(info.getChaveCte());
        infEvento.setCNPJ(StringUtilsCustom.removeNonNumber(cnpj));
        infEvento.setCOrgao(NfeUtils.getTuf(info.getChaveCte()).getIbgeCode().toString());
        infEvento.setNSeqEvento(info.getNumeroSequencia());

        TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();

        EvPrestDesacordo prestDesacordo = new EvPrestDesacordo();
        prestDesacordo.setDescEvento(info.getDescricaoEvento());
        // indDesacordoOper is fixed at "1", so only the description and observation vary per call.
        prestDesacordo.setIndDesacordoOper("1");
        // A null observacao throws NullPointerException on trim. Accents are removed after
        // trimming.
        prestDesacordo.setXObs(StringUtilsCustom.removerAcentos(info.getObservacao().trim()));

        det.setVersaoEvento(cteRecepcaoEvento.getVersao());

        StringResult result = new StringResult();
        Marshaller marshaller = null;
        try {
            marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            // The detail is marshalled alone as an unformatted fragment without an XML
            // declaration, under the CT-e namespace, and is then parsed into a DOM element for
            // DetEvento's any-content.
            marshaller.marshal(new JAXBElement(new QName("http://www.portalfiscal.inf.br/cte", "evPrestDesacordo"),
                    EvPrestDesacordo.class, prestDesacordo), result);
        } catch (JAXBException e1) {
            // This PCFException is thrown from create, outside enviar's try, so it propagates to
            // the caller instead of becoming a status-999 reply.
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
        }
        String xml = result.toString();
        try {
            // UTF-8 is always supported by the JVM, so the catch below only logs.
            det.setAny(DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            log.debug("Erro ao converter detalhamento prestação desacordo", e);
        }
        infEvento.setDetEvento(det);

        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
        // The time is formatted in the JVM's default zone with DateUtils' pattern. The next step
        // passes it, with the state name, to ConfiguracaoTimeZone, whose result replaces it.
        infEvento.setDhEvento(simpleDateFormat.format(new Date(calendar.getTimeInMillis())));
        String dHEvento = infEvento.getDhEvento();
        infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dHEvento, estado));

        infEvento.setTpAmb(String.valueOf(ambiente.getCodigo()));
        infEvento.setTpEvento("610110");
        // Id is "ID" + event type + access key + sequence padded to two digits. For example, type
        // 610110, key K and sequence "1" give ID610110K01. This Id later names the signed file.
        infEvento.setId("ID" + infEvento.getTpEvento() + info.getChaveCte() + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));

        evento.setInfEvento(infEvento);

        return evento;
    }

    private String getCnpjEmitentePorFilial(String filial) {
        return nfeBs.getCnpjEmitentePorFilial(filial);
    }

    /**
     * Writes any element the shared context knows, unformatted and without an XML declaration.
     * JAXB errors are rethrown as unchecked RuntimeException.
     */
    public String marshal(JAXBElement<?> element) {
        StringResult result = new StringResult();
        try {
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

            marshaller.marshal(element, result);
            return result.toString();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    private String prepararParaEnvio(TEvento envi, String filial, String cnpj) {
        // Wraps the event in eventoCTe, then strips invalid characters and the namespaces XmlUtils
        // removes for CT-e before signing, because editing the XML after signing would break the
        // signature.
        String xml = XmlUtils.removerNamespacesInvalidosCte(XmlUtils.removeInvalidCharacters(marshal(new ObjectFactory().createEventoCTe(envi))));
        StringResult result = new StringResult();
        // Signs the infEvento element of eventoCTe with the branch's certificate, writing the
        // signed XML into result. The callback gets that XML and an id and saves it as a file.
        certificadoBS.sign(xml, "eventoCTe", "infEvento", result, filial, new ElementXmlSavior() {
            @Override
            public void save(String xml, String id) {
                // The name is built with TipoServico.OUTRO from the id, the same call
                // atualizarStatusPrestacaoDesacordo uses to locate the file.
                String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id, "");
                String cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpj);
                // This folder uses the branch's CNPJ; atualizarStatusPrestacaoDesacordo reads the
                // file back from the same folder.
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpjEmitente + "/CTe/desacordo/assinados/";
                String erro = null;
                try {
                    // The code treats a non-null return from writeAsString as an error message.
                    // When saving fails the method still returns, so the event is sent, but a
                    // later homologation reaches the log-only catch when reading the file.
                    erro = FileUtil.writeAsString(new File(new File(assinados), fileName), new String(xml.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (erro != null) {
                    log.error("Erro ao salvar arquivo assinado " + fileName + ": " + erro);
                    return;
                }
                log.debug("Arquivo :" + fileName + "Assinado com sucesso");
            }
        });
        return result.toString();
    }

    /**
     * Wraps the signed XML in cteDadosMsg for the event namespace and posts it with the endpoint's
     * header and SOAP action. The reply goes through XmlUtils.remove2ResultTag before being
     * unmarshalled as TRetEvento.
     */
    private TRetEvento enviar(String xml, CteRecepcaoEvento cteRecepcaoEvento) {
        xml = XmlUtils.insertCteDadosMsgTag(xml, cteRecepcaoEvento.getHeaderXmlns());
        StringResult result = new StringResult();
        log.debug("Xml antes de ser enviado para Sefaz: " + xml);
        sefazRequest.execute(cteRecepcaoEvento, xml, result);

        String xmlResult = XmlUtils.remove2ResultTag(result.toString());
        log.debug(xmlResult);
        return unMarshal(xmlResult);
    }

    public void atualizarStatusPrestacaoDesacordo(TRetEvento ret, String id, String ambiente, String chaveCte, TUf estado, String filial, String obs) {
        TRetEvento.InfEvento infEvento = ret.getInfEvento();

        // The comparison is on strings: cStat must equal the string form of
        // EVENTO_PRESTACAO_DESACORDO_HOMOLOGADO exactly, and any other status skips all steps
        // below.
        boolean statusAprovado = DocfiscalEnums.TipoSituacaoCte.EVENTO_PRESTACAO_DESACORDO_HOMOLOGADO.toString().equals(infEvento.getCStat());

        if (statusAprovado) {
            // The database update runs before the file steps, so a failure below still leaves the
            // protocol recorded. A dhRegEvento that cannot be parsed throws out of this method,
            // since this call is outside the try.
            atualizarSituacaoDesacordo(infEvento.getChCTe(), infEvento.getNProt(), infEvento.getDhRegEvento(), obs);

            TProcEvento proc = new TProcEvento();
            String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id, "");

            try {
                // The signed event was kept under the taker branch's CNPJ (see prepararParaEnvio), not the carrier's.
                String cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/CTe/desacordo/assinados";
                // If the signed file is missing or unreadable, control goes to the catch below,
                // which only logs.
                String desacordo = FileUtil.readAsString(new File(assinados, filename));

                // The signed event and the SEFAZ reply are paired under procEventoCTe, using the
                // event's own version.
                TEvento ev = unMarshal(desacordo);
                proc.setEventoCTe(ev);
                proc.setRetEventoCTe(ret);
                proc.setVersao(ev.getVersao());

                // The root QName has no namespace. The result then gets the same character
                // clean-up as before sending, but with the non-CT-e namespace variant.
                String procXml = marshal(new JAXBElement(new QName("procEventoCTe"), TProcEvento.class, proc));
                procXml = XmlUtils.removeInvalidCharacters(procXml);
                procXml = XmlUtils.removerNamespacesInvalidos(procXml);

                // The distribution copy is filed under the CNPJ that NfeUtils.getCnpj takes from
                // the access key, not under the sender's CNPJ used for the signed copy.
                String distribuicao = configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(infEvento.getChCTe()) + "/CTe/desacordo/distribuicao/";
                FileUtil.writeAsString(new File(new File(distribuicao), filename), procXml);

                // salvarXmlNoBanco looks the CT-e up by key a second time to obtain numtransent.
                salvarXmlNoBanco(infEvento.getChCTe(), procXml);
            } catch (Exception ex) {
                // Failures after the status update are only logged, so enviar still returns the
                // SEFAZ reply to its caller.
                log.error("Erro ao recuperar arquivo assinado: {}. {}", filename, ex.getMessage());
            }
        }

    }

    /**
     * The generic return lets callers receive a TEvento or a TRetEvento. The cast is unchecked, so
     * a wrong type surfaces as ClassCastException at the caller, and a root that does not
     * unmarshal to a JAXBElement fails the cast here.
     */
    public <T> T unMarshal(String xml) {
        try {
            Object unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xml));
            return (T) ((JAXBElement) unmarshal).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    private void atualizarSituacaoDesacordo(String chCte, String nProt, String dhRegEvento, String obs) {
        Model model = Models.newModel();
        try {
            // dhRegEvento is parsed with DateUtils.PATTERN_DATA_HORA and stored reformatted as
            // dd/MM/yyyy HH:mm:ss.
            model.put("dtHoraDesacordo", FormatUtils.formatDate(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA).parse(dhRegEvento), "dd/MM/yyyy HH:mm:ss"));
        } catch (ParseException e) {
            throw new RuntimeException("Data hora desacordo inválido: " + dhRegEvento);
        }
        model.add("protocoloDesacordo", nProt);
        model.add("obsDesacordo", obs);
        model.add("chaveCte", chCte);

        conhecimentoTransporteBs.atualizarStatusDesacordoCtePorChave(model);
    }

    private Model buscarDadosPorChaveCte(String chCte) {
        return conhecimentoTransporteBs.consultarDadosCtePorChaveEntrada(
                Models.newModel().add("chave", chCte));
    }

    /**
     * Re-reads the CT-e row so nfeBs.salvarXml receives its columns plus numTransacao, copied from
     * numtransent, and the proc XML in xmlctedesacordo.
     */
    private void salvarXmlNoBanco(String chave, String procXml) {
        Model model = buscarDadosPorChaveCte(chave);

        nfeBs.salvarXml(model
                .add("numTransacao", model.getStr("numtransent"))
                .add("xmlctedesacordo", procXml)
        );
    }

    public RespostaPrestacaoDesacordo gerarRetornoComErro(String descricao) {
        RespostaPrestacaoDesacordo rc = new RespostaPrestacaoDesacordo();
        rc.setDescricao(descricao);
        // Status 999 marks a locally generated error, with no protocol, date or environment set.
        rc.setStatus(999);
        return rc;
    }

    /**
     * Returns "<codigoServico>|<xml without declaration>". For example, service code 21 gives
     * "21|" followed by the response XML. Any failure returns "22|" plus the exception message
     * instead.
     */
    public String gerarXmlRetorno(RespostaPrestacaoDesacordo rc, PrestacaoDesacordoCteInfo info) {
        try {
            // A new context is created on every call, separate from the shared event context,
            // because RespostaPrestacaoDesacordo is not in that package.
            JAXBContext contexto = JAXBContext.newInstance(RespostaPrestacaoDesacordo.class);
            StringResult result = new StringResult();
            Marshaller marshaller = contexto.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(rc, result);
            String xml = XmlUtils.removeInvalidCharacters(result.toString());
            xml = XmlUtils.removeXmlHeader(xml);

            return String.format("%s|%s", info.getCodigoServico(), xml);
        } catch (Exception e) {
            log.error("Erro ao gerar xml retorno", e);
            return "22|" + e.getMessage();
        }

    }

}
