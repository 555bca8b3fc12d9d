/*
 * Cancels an issued CT-e by sending a signed cancellation event to the remote event reception
 * service and recording the outcome. `cancelar(CancelamentoCteInfo)` runs the whole flow. It loads
 * the stored CT-e record, picks the service URI from the key's state and emission type, builds the
 * event with `create`, signs it in `prepararParaEnvio`, sends it and unmarshals the reply. When
 * the reply is accepted or a duplicate, `atualizarStatusCancelamento` updates the database and
 * writes the processed event XML. It needs the signed copy that `prepararParaEnvio` saved to disk
 * earlier in the same call. One JAXB context, built in the constructor, serves `marshal` and
 * `unMarshal`.
 */
package br.com.miletix.docfiscal.domain.cancelamento.cte;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.cancelamento.RespostaCancelamento;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoEmissaoCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.service.CtConsultaChaveService;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetConsSitCTe;
import br.com.miletix.docfiscal.domain.ct.evento.canc.EvCancCTe;
import br.com.miletix.docfiscal.domain.ct.evento.canc.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento;
import br.com.miletix.docfiscal.domain.ct.evento.canc.TProcEvento;
import br.com.miletix.docfiscal.domain.ct.evento.canc.TRetEvento;
import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.domain.email.TipoEmail;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCte;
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
import br.com.miletix.pcf.basic.models.Models;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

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
import org.w3c.dom.Element;

/**
 * Every cancellation call on this bean runs through the synchronized
 * `cancelar(CancelamentoCteInfo)`, so concurrent requests are handled one at a time.
 */
@Component
public class CteCancelamentoService {

    private static final Logger log = LoggerFactory.getLogger(CteCancelamentoService.class);
    @Autowired
    private CertificadoBs certificadoBS;
    @Autowired
    private ConhecimentoTransporteBs conhecimentoTransporteBs;
    @Autowired
    private NfeBs nfeBs;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private SefazRequest sefazRequest;
    @Autowired
    private EmailBs emailService;
    @Autowired
    private CtConsultaChaveService consultaChave;
    @Autowired
    private ConfiguracaoTimeZone configTimeZone;
    public static int TIME_ZONE_CONSTANT = 3600000;

    /**
     * Built once in the constructor from the event package and shared by `marshal` and
     * `unMarshal`. Each call creates its own marshaller or unmarshaller from it.
     */
    private JAXBContext context;

    /**
     * The context is built from the ObjectFactory package, so it covers every type of that package
     * used here. If creation fails, the error is logged and bean creation fails.
     */
    public CteCancelamentoService() {
        ObjectFactory factory = new ObjectFactory();
        try {
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks run in order: stored record, then environment, then state. Each failed check returns
     * a status-999 response before any network call. A PCFException from the send step also yields
     * a 999 response. Other runtime exceptions propagate to the caller.
     */
    public synchronized RespostaCancelamento cancelar(CancelamentoCteInfo info) {
        DocfiscalEnums.TipoServico servico = info.getServico();

        Model dadosCte = buscarDadosPorChaveCte(info.getChaveCte());

        // The record lookup is keyed by the access key. It also supplies `numtransvenda`, which is
        // used later for the e-mail.
        if (CollectionUtils.isEmpty(dadosCte)) {
            log.debug("Cancelamento: Chave CT-e não encontrada!");
            RespostaCancelamento rc = gerarRetornoComErro("Cancelamento: Chave CT-e não encontrada!");

            return rc;
        }
        // The record's environment code feeds both the URI lookup and the `tpAmb` field of the
        // event.
        DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(dadosCte.getStr("ambientecte"));

        if (tipoAmbiente == null) {
            log.debug("Ambiente CT-e inválido!");
            RespostaCancelamento rc = gerarRetornoComErro("Ambiente CT-e inválido!");

            return rc;
        }
        String ambiente = String.valueOf(tipoAmbiente.getCodigo());
        TUf estado = NfeUtils.getTuf(info.getChaveCte());

        if (estado == null) {
            log.debug("UF do emitente CT-e inválido!");
            RespostaCancelamento rc = gerarRetornoComErro("UF do emitente CT-e inválido!");

            return rc;
        }
        // For the two contingency emission types, the URI is looked up under the state's
        // configured `tipocontingenciacte` value instead of the state name.
        TipoEmissaoCte tipoEmissao = TipoEmissaoCte.porCodigo(NfeUtils.getTipoEmissao(info.getChaveCte()));
        String recepcaoUri = "";

        if (!tipoEmissao.equals(TipoEmissaoCte.SVCRS) && !tipoEmissao.equals(TipoEmissaoCte.SVCSP)) {
            recepcaoUri = configuracaoBs.getRecepcaoEventoUri(estado.name(), ambiente, servico);
        } else {
            Model model = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel()
                    .add("estado", estado.name()));

            recepcaoUri = configuracaoBs.getRecepcaoEventoUri(model.getStr("tipocontingenciacte"), ambiente, servico);
        }
        // Holds the URI, the state IBGE code and the branch. `create` reads its version and the
        // send step reads its header namespace.
        CteRecepcaoEvento cteRecepcaoEvento = new CteRecepcaoEvento(recepcaoUri, estado.getIbgeCode(), info.getCodigoFilial());
        String cnpj = getCnpjEmitentePorFilial(info.getCodigoFilial());
        TEvento evento = create(info, cnpj, cteRecepcaoEvento, tipoAmbiente, estado.name());
        // Signing also writes the signed XML to disk. `atualizarStatusCancelamento` reads that
        // file back later, so this must run before the status update.
        String xml = prepararParaEnvio(evento, info.getCodigoFilial(), cnpj);

        TRetEvento retEvento = null;
        boolean hasError = false;
        String mensagemErro = null;

        try {
            retEvento = cancelar(xml, cteRecepcaoEvento);
        } catch (PCFException e) {
            log.error(e.getModelError().getMessage(), e);
            hasError = true;
            mensagemErro = e.getModelError().getMessage();
        }

        if (hasError) {
            return gerarRetornoComErro(mensagemErro);
        }

        if (!hasError) {
            String cStatRetorno = retEvento.getInfEvento().getCStat();
            // A duplicate event counts as cancelled here, which allows the e-mail.
            // `atualizarStatusCancelamento` handles the duplicate by querying the key first.
            boolean cancelado = DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString().equals(cStatRetorno) ||
                    DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString().equals(cStatRetorno) ||
                    DocfiscalEnums.TipoSituacaoCte.DUPLICIDADE_EVENTO.toString().equals(cStatRetorno);

            // The status update and, for an accepted event, the e-mail run before the response is
            // built. The e-mail receives only the digits of the event Id.
            atualizarStatusCancelamento(retEvento, evento.getInfEvento().getId(), ambiente, info.getChaveCte(), estado, info.getCodigoFilial());
            if (cancelado) {
                enviarEmail(StringUtilsCustom.removeNonNumber(evento.getInfEvento().getId()), info.getCodigoFilial(), dadosCte.getLong("numtransvenda"));
            }
        }
        // The response is read from `retEvento` after the status update. In the duplicate case
        // `consultarNotaPorChave` may already have overwritten its fields with the registered
        // event, and the response then shows those values.
        RespostaCancelamento rc = new RespostaCancelamento();
        TRetEvento.InfEvento infEvento = retEvento.getInfEvento();

        // `tpAmb` and `cStat` must be numeric text; otherwise these parses throw
        // NumberFormatException.
        rc.setAmbiente(Byte.parseByte(infEvento.getTpAmb()));
        rc.setNumeroProtocolo(infEvento.getNProt());
        rc.setDataHoraRecibo(infEvento.getDhRegEvento());

        String xEvento = infEvento.getXEvento();

        // Uses `xEvento` when it has text; otherwise falls back to `xMotivo`.
        rc.setDescricao(StringUtilsCustom.hasText(xEvento) ? xEvento : infEvento.getXMotivo());
        rc.setStatus(Integer.parseInt(infEvento.getCStat()));

        return rc;
    }

    /**
     * Runs the cancellation, turns the response into the "9|"-prefixed XML string and logs the
     * key, the description and that string before returning it.
     */
    public String cancel(CancelamentoCteInfo info) {
        RespostaCancelamento resposta = cancelar(info);
        String retorno = gerarXmlRetorno(resposta);

        inserirLogAlteracaoDados(info.getChaveCte(), resposta.getDescricao(), retorno);

        return retorno;
    }

    /**
     * `observacoes` collects the key and the reason. For key K and reason M it becomes "CHAVE CTE:
     * K MOTIVO: M". With a blank key it starts with " MOTIVO: M". A blank return message is
     * replaced by a fixed text in `observacoes2`.
     */
    public void inserirLogAlteracaoDados(String chaveNfe, String motivo, String mensagemRetorno) {
        StringBuilder observacoes = new StringBuilder();
        StringBuilder observacoes2 = new StringBuilder();

        if (StringUtilsCustom.hasText(chaveNfe)) {
            observacoes.append("CHAVE CTE: ").append(chaveNfe);
        }

        if (StringUtilsCustom.hasText(motivo)) {
            observacoes.append(" MOTIVO: ").append(motivo);
        }

        if (StringUtilsCustom.hasText(mensagemRetorno)) {
            observacoes2.append(mensagemRetorno);
        } else {
            observacoes2.append("NAO HOUVE MENSAGEM DE RETORNO DO SERVIDOR");
        }
        Model model = Models.newModel();

        model.add("observacoes", observacoes);
        model.add("observacoes2", observacoes2);
        nfeBs.inserirLogAlteracaoDadoscte(model);
    }

    /**
     * Only the description and status 999 are set. Environment, protocol and receipt time stay
     * unset.
     */
    public RespostaCancelamento gerarRetornoComErro(String descricao) {
        RespostaCancelamento rc = new RespostaCancelamento();

        rc.setDescricao(descricao);
        rc.setStatus(999);

        return rc;
    }

    private String getCnpjEmitentePorFilial(String filial) {
        return nfeBs.getCnpjEmitentePorFilial(filial);
    }

    /**
     * Creates a new JAXB context for RespostaCancelamento on each call. The fragment property
     * leaves out the XML declaration. On any failure the exception message takes the place of the
     * XML but still carries the "9|" prefix.
     */
    public String gerarXmlRetorno(RespostaCancelamento rc) {
        try {

            JAXBContext contexto = JAXBContext.newInstance(RespostaCancelamento.class);
            StringResult result = new StringResult();
            Marshaller marshaller = contexto.createMarshaller();

            marshaller.setProperty("jaxb.fragment", true);
            marshaller.marshal(rc, result);

            String xml = XmlUtils.removeInvalidCharacters(result.toString());

            xml = XmlUtils.removeXmlHeader(xml);

            return "9|" + xml;
        } catch (Exception e) {
            log.error("Erro ao gerar xml retorno", e);
            return "9|" + e.getMessage();
        }
    }

    /**
     * Builds the unsigned event. The `detEvento` payload is marshalled to text and parsed back
     * into a DOM Element, because `setAny` takes an Element and not a JAXB object.
     */
    private TEvento create(CancelamentoCteInfo info, String cnpj, CteRecepcaoEvento cteRecepcaoEvento,
                           DocfiscalEnums.TipoAmbiente ambiente, String estado) {
        TEvento evento = new TEvento();

        evento.setVersao(cteRecepcaoEvento.getVersao());
        TEvento.InfEvento infEvento = new TEvento.InfEvento();

        infEvento.setChCTe(info.getChaveCte());
        infEvento.setCNPJ(StringUtilsCustom.removeNonNumber(cnpj));
        // The receiving body (`cOrgao`) is the IBGE code of the state read from the access key.
        infEvento.setCOrgao(NfeUtils.getTuf(info.getChaveCte()).getIbgeCode().toString());
        infEvento.setNSeqEvento(info.getNumeroSequencia());
        TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
        EvCancCTe canc = new EvCancCTe();

        canc.setDescEvento(info.getDescricaoEvento());
        canc.setNProt(info.getProtocolo());
        canc.setXJust(info.getJustificativa());
        det.setVersaoEvento(cteRecepcaoEvento.getVersao());
        String xml = marshal(new JAXBElement<>(new QName("http://www.portalfiscal.inf.br/cte", "evCancCTe"), EvCancCTe.class, canc));
        ByteArrayInputStream in = null;

        try {
            in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            log.debug("Erro ao converter cancelamento de cte", e);
        }
        Element element = DocumentUtils.getDocumentFromInputStream(in).getDocumentElement();

        det.setAny(element);
        infEvento.setDetEvento(det);

        // The current time is formatted with the timezone pattern. `configTimeZone` then rewrites
        // it for the issuing state before it is stored as `dhEvento`.
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);

        infEvento.setDhEvento(simpleDateFormat.format(new Date(calendar.getTimeInMillis())));
        String dHEvento = infEvento.getDhEvento();

        infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dHEvento, estado));
        infEvento.setTpAmb(String.valueOf(ambiente.getCodigo()));
        infEvento.setTpEvento("110111");
        // The Id is "ID", then the event type, then the access key, then the sequence number
        // padded by `lpadTo` to width 2 with '0'. A sequence number of "1" gives "ID110111" + key
        // + "01".
        infEvento.setId("ID" + infEvento.getTpEvento() + info.getChaveCte() + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
        evento.setInfEvento(infEvento);

        return evento;
    }

    /**
     * No pretty printing, so the signed content is not altered by added whitespace. The fragment
     * property drops the XML declaration. JAXBException is rethrown unchecked.
     */
    public String marshal(JAXBElement<?> element) {
        StringResult result = new StringResult();

        try {
            Marshaller marshaller = context.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty("jaxb.fragment", true);
            marshaller.marshal(element, result);
            return result.toString();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    private String prepararParaEnvio(TEvento envi, String filial, final String cnpj) {
        // The event is marshalled under its ObjectFactory root element. Invalid characters and
        // namespaces are removed before signing, because later edits would not match the
        // signature.
        String xml = XmlUtils.removerNamespacesInvalidosCte(XmlUtils.removeInvalidCharacters(marshal(new ObjectFactory().createEventoCTe(envi))));
        StringResult result = new StringResult();
        // Signs the `infEvento` element of `eventoCTe` with the branch certificate and puts the
        // signed XML into `result`. The callback stores a copy under the base folder, the CNPJ
        // digits and CTe/cancelamento/assinados. The file name comes from `obterPadraoNomeXml`
        // with the Id and "-canc".
        certificadoBS.sign(xml, "eventoCTe", "infEvento", result, filial, new ElementXmlSavior() {
            @Override
            public void save(String xml, String id) {
                String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id, "-canc");
                String cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpj);
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpjEmitente + "/CTe/cancelamento/assinados/";

                FileUtil.writeAsString(new File(new File(assinados), fileName), xml.toString());
                log.debug("Arquivo :" + fileName + "Assinado com sucesso");
            }
        });

        return result.toString();
    }

    /**
     * Wraps the signed XML in the data message tag for the service's header namespace and sends
     * it. The reply is unwrapped and has its namespaces corrected before it is unmarshalled into
     * TRetEvento.
     */
    private TRetEvento cancelar(String xml, CteRecepcaoEvento cteRecepcaoEvento) {
        xml = XmlUtils.insertCteDadosMsgTag(xml, cteRecepcaoEvento.getHeaderXmlns());
        StringResult result = new StringResult();
        sefazRequest.execute(cteRecepcaoEvento, xml, result);

        String xmlResult = XmlUtils.remove2ResultTag(result.toString());

        xmlResult = XmlUtils.corrigirNamespaceCte(xmlResult);
        xmlResult = XmlUtils.removerNamespaceAssinaturaInvalida(xmlResult);
        log.debug(xmlResult);

        return unMarshal(xmlResult);
    }

    /**
     * The cast is unchecked. The target type comes from the caller's assignment, so a different
     * root type fails with ClassCastException there, not here.
     */
    public <T> T unMarshal(String xml) {
        try {
            Object unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xml));

            return (T) ((JAXBElement) unmarshal).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A duplicate status triggers a key query that may replace `ret`'s fields. After that the
     * event is treated as approved whatever the query returned. Approved events get the database
     * status update first. Then comes the file, disk, database and counter work, whose failures
     * are only logged and do not undo the status update.
     */
    public void atualizarStatusCancelamento(TRetEvento ret, String id, String ambiente, String chaveCte, TUf estado, String filial) {
        TRetEvento.InfEvento infEvento = ret.getInfEvento();
        boolean statusAprovado = DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString().equals(infEvento.getCStat()) ||
                DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString().equals(infEvento.getCStat());
        boolean statusDuplicidade = DocfiscalEnums.TipoSituacaoCte.DUPLICIDADE_EVENTO.toString().equals(infEvento.getCStat());

        if (statusDuplicidade) {
            DocfiscalEnums.TipoAmbiente tpAmbiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(ambiente);

            consultarNotaPorChave(ret, chaveCte, tpAmbiente.toString(), estado, filial);
            statusAprovado = true;
        }
        if (statusAprovado) {
            infEvento = ret.getInfEvento();

            // Reads the key, protocol and receipt time again from `infEvento` because the
            // duplicate query may have changed them.
            atualizarSituacaoCancelamento(infEvento.getChCTe(), infEvento.getNProt(), infEvento.getDhRegEvento());
            TProcEvento proc = new TProcEvento();
            String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id, "-canc");

            try {
                String cnpj = NfeUtils.getCnpj(infEvento.getChCTe());
                // The CNPJ here comes from the access key, not from the branch. The signed file is
                // found only when the two CNPJ values are the same digits.
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/CTe/cancelamento/assinados";
                String canc = FileUtil.readAsString(new File(assinados, filename));

                TEvento ev = unMarshal(canc);

                proc.setEventoCTe(ev);
                proc.setRetEventoCTe(ret);
                proc.setVersao(ev.getVersao());
                // The processed event pairs the signed event read back from disk with the reply,
                // and takes the version of the signed event.
                String procXml = marshal(new JAXBElement<>(new QName("procEventoCTe"), TProcEvento.class, proc));

                procXml = XmlUtils.removeInvalidCharacters(procXml);
                procXml = XmlUtils.removerNamespacesInvalidos(procXml);

                // The receipt time must match the timezone pattern. A ParseException skips both
                // saves and the counter, and is only logged.
                Date dataEmissao = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(infEvento.getDhRegEvento());

                salvarXmlNoDisco(infEvento, filename, procXml, dataEmissao, filial);
                salvarXmlNoBanco(infEvento.getChCTe(), procXml);
                TotalCte.adicionarCteCancelada(infEvento.getChCTe());
            } catch (Exception ex) {
                log.error("Erro ao recuperar arquivo assinado: {}. {}", filename, ex.getMessage());
            }
        }
    }

    /**
     * Writes to base/CNPJ-from-key/CTe/cancelamento/distribuicao/. When the branch enables custom
     * folders, a subfolder named from the receipt date is appended.
     */
    private void salvarXmlNoDisco(TRetEvento.InfEvento infEvento, String filename, String procXml, Date dataEmissao, String codigoFilial) {
        boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);
        StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());

        diretorio.append("/").append(NfeUtils.getCnpj(infEvento.getChCTe())).append("/CTe/cancelamento/distribuicao/");
        if (gravarDiretorioPersonalizado) {
            String nomePastaPersonalizada = null;

            try {
                nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
            } catch (ParseException e) {
                log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
            }
            diretorio.append("/").append(nomePastaPersonalizada).append("/");
        }
        FileUtil.writeAsString(new File(new File(diretorio.toString()), filename), procXml);
    }

    /**
     * Reloads the stored record by key and adds the transaction number, copied from
     * `numtransvenda`, and the processed XML before saving.
     */
    private void salvarXmlNoBanco(String chave, String procXml) {
        Model model = buscarDadosPorChaveCte(chave);

        nfeBs.salvarXml(model.add("numTransacao", model.getStr("numtransvenda")).add("xmlctecancelamento", procXml));
    }

    /**
     * The receipt time is parsed with the pattern without timezone and reformatted as dd/MM/yyyy
     * HH:mm:ss. A blank or unparsable value falls back to the current time.
     */
    private void atualizarSituacaoCancelamento(String chNFe, String nProt, String dhRegEvento) {
        Model model = Models.newModel();

        try {
            if (!StringUtilsCustom.isEmpty(dhRegEvento)) {
                model.put("dtHoraCancelamentoSefaz", FormatUtils.formatDate(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA).parse(dhRegEvento), "dd/MM/yyyy HH:mm:ss"));
            } else {
                model.put("dtHoraCancelamentoSefaz", FormatUtils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
            }
        } catch (ParseException e) {
            model.put("dtHoraCancelamentoSefaz", FormatUtils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
        }

        model.add("situacaoCte", DocfiscalEnums.TipoSituacaoCte.CANCELAMENTO_HOMOLOGADO.toString());
        model.add("protocoloCancelamento", nProt);
        model.add("chaveCte", chNFe);
        conhecimentoTransporteBs.atualizarStatusCancelamentoCtePorChave(model);
    }

    private Model buscarDadosPorChaveCte(String chCte) {
        return conhecimentoTransporteBs.consultarDadosCtePorChave(Models.newModel().add("chave", chCte));
    }

    /**
     * Sends only when the branch parameter "resultado" equals "S", ignoring case, and the
     * transaction has a recipient address. The sent flag is set only after a send.
     */
    private void enviarEmail(String id, String codigoFilial, Long numTransacao) {
        Model model = emailService.obterParamFilialEnviaEmailCTe(codigoFilial);
        String enviaEmailNfe = model.getStr("resultado");
        String emailDestinatario = null;

        if (enviaEmailNfe.equalsIgnoreCase("S")) {
            emailDestinatario = emailService.obterEmailDestinatarioCancelamentoCTe(numTransacao);
            if (StringUtilsCustom.hasText(emailDestinatario)) {
                emailService.sendEmail(TipoEmail.CTE_CANCELAMENTO, id, emailDestinatario);
                emailService.atualizarEnvioEmailCancelado("S", numTransacao);
            }
        }
    }

    /**
     * Acts only when the queried situation is CANCELAMENTO_HOMOLOGADO. Each registered event of
     * type "110111" overwrites the reply's fields in turn, so with several matches the last one
     * wins.
     */
    private void consultarNotaPorChave(TRetEvento retEvento, String chaveCTe, String ambiente, TUf tuf, String filial) {
        TRetConsSitCTe tRetConsSitCTe = consultaChave.consultarChave(chaveCTe, ambiente, tuf, filial);

        if (DocfiscalEnums.TipoSituacaoCte.CANCELAMENTO_HOMOLOGADO.toString().equals(tRetConsSitCTe.getCStat())) {
            List<br.com.miletix.docfiscal.domain.ct.cons.sit.TProcEvento> eventos = tRetConsSitCTe.getProcEventoCTe();

            if (eventos != null) {
                for (br.com.miletix.docfiscal.domain.ct.cons.sit.TProcEvento evento : eventos) {
                    if ("110111".equals(evento.getRetEventoCTe().getInfEvento().getTpEvento())) {
                        retEvento.getInfEvento().setTpAmb(evento.getRetEventoCTe().getInfEvento().getTpAmb());
                        retEvento.getInfEvento().setVerAplic(evento.getRetEventoCTe().getInfEvento().getVerAplic());
                        retEvento.getInfEvento().setCOrgao(evento.getRetEventoCTe().getInfEvento().getCOrgao());
                        retEvento.getInfEvento().setCStat(evento.getRetEventoCTe().getInfEvento().getCStat());
                        retEvento.getInfEvento().setXMotivo(evento.getRetEventoCTe().getInfEvento().getXMotivo());
                        retEvento.getInfEvento().setChCTe(evento.getRetEventoCTe().getInfEvento().getChCTe());
                        retEvento.getInfEvento().setTpEvento(evento.getRetEventoCTe().getInfEvento().getTpEvento());
                        retEvento.getInfEvento().setXEvento(evento.getRetEventoCTe().getInfEvento().getXEvento());
                        retEvento.getInfEvento().setNSeqEvento(evento.getRetEventoCTe().getInfEvento().getNSeqEvento());
                        retEvento.getInfEvento().setDhRegEvento(evento.getRetEventoCTe().getInfEvento().getDhRegEvento());
                        retEvento.getInfEvento().setNProt(evento.getRetEventoCTe().getInfEvento().getNProt());
                    }
                }
            }
        }
    }

}
