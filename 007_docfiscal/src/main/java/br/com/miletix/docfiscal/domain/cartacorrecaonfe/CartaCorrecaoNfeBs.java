/*
 * Sends pending NF-e correction letters (CC-e) to the Sefaz event reception service from a
 * scheduled task, and records each letter's outcome through named SQL files, on disk and in a
 * per-letter processing log. Each run reads the pending letters and merges each with its details.
 * It groups them by emitter UF, environment and branch, and builds one signed envEvento lote per
 * group from the letters that pass local validation. During signing, each signed event is written
 * to an assinados folder; once Sefaz registers the event, that file is read back to build the
 * procEventoNFe saved for distribution and in the database. The letter's situacao goes to 1001
 * while it is processed, to 1000 on local rejection and back to 0 on failure, and the Sefaz answer
 * is stored by a separate status update.
 */
package br.com.miletix.docfiscal.domain.cartacorrecaonfe;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.cc.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.cc.envi.TEnvEvento;
import br.com.miletix.docfiscal.domain.cc.envi.TEvento;
import br.com.miletix.docfiscal.domain.cc.envi.TProcEvento;
import br.com.miletix.docfiscal.domain.cc.envi.TRetEnvEvento;
import br.com.miletix.docfiscal.domain.cc.envi.TretEvento;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.SimplePair;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCceNfe;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Spring service. Starting and stopping go only through iniciarOuParar and parar, which own the
 * single scheduler controller.
 */
@Service
public class CartaCorrecaoNfeBs extends BusinessService {

    private static final Logger log = LoggerFactory.getLogger(CartaCorrecaoNfeBs.class);

    @Autowired
    private DocFiscalScheduler docFiscalScheduler;
    @Autowired
    private CertificadoBs certificadoBs;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private SefazRequest sefazRequest;
    @Autowired
    private CceValidator cceValidator;
    @Autowired
    private NfeBs nfeBs;
    @Autowired
    private ConfiguracaoTimeZone configTimeZone;

    /**
     * Shared by every marshal and unmarshal in this class. JAXBContext is thread-safe but
     * marshallers and unmarshallers are not, so a fresh one is created for each use.
     */
    private JAXBContext context;

    /**
     * Null until the first iniciarOuParar call that finds the service enabled. It is then kept and
     * reused for later starts and stops.
     */
    private DocFiscalSchedulerController docFiscalSchedulerController;

    /**
     * JAXB context covers every type in the ObjectFactory package: envEvento, retEnvEvento, evento
     * and procEventoNFe. A failure here is logged and bean creation fails.
     */
    public CartaCorrecaoNfeBs() {
        ObjectFactory factory = new ObjectFactory();
        try {
            this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps processarCce in a task that catches and logs any Throwable, so no error leaves run().
     * The task is scheduled at the server-wide send interval under the name
     * TaskProcessaCartaCorrecaoNFe. Each call creates a new controller, so the caller must keep
     * the one it gets.
     */
    public DocFiscalSchedulerController obterScheduler() {
        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {
                try {
                    processarCce();
                } catch (Throwable e) {
                    log.error("Erro ao processar a carta de correção NF-e: ", e);
                }
            }
        }, configuracaoBs.getServidorGeralIntervaloEnvio(), "TaskProcessaCartaCorrecaoNFe");
    }

    /**
     * Buckets the merged letters by SimplePair(UF, environment, branch), so each bucket goes to
     * one endpoint under one branch certificate. The environment is read as a double and taken as
     * a long, so 2.0 becomes the key part "2". A letter whose branch has no certificate is logged
     * and left out of every bucket, so in this run it is neither sent nor given a new status.
     */
    private Map<SimplePair, ListModel> agruparCabecalhos(ListModel listModel) {
        Map<SimplePair, ListModel> cabecalhos = new HashMap<SimplePair, ListModel>();

        for (Model model : listModel) {
            String uf = model.getStr("siglaUfEmitente");
            String ambiente = String.valueOf(model.getDou("tipoAmbiente").longValue());
            DocfiscalEnums.TipoNf tipoNf = DocfiscalEnums.TipoNf.get(model.getStr("movimento"));
            // The branch is looked up through the transaction according to its movimento type, not
            // read from the letter row.
            Model modelFilial = nfeBs.obterCodigoFilialPorTransacao(model, tipoNf);
            String filial = modelFilial.getStr("filial");
            String numeroCartaCorrecao = model.getStr("numcartacorrecao");

            boolean filialTemCertificado = configuracaoBs.filialTemCertificado(filial);
            if (!filialTemCertificado) {
                String msg = "Filial " + filial + " não tem certificado cadastrado, notas dessa filial não serão enviadas";
                log.warn(msg);
                gerarLogProcessamentoCce(numeroCartaCorrecao,
                        DocfiscalEnums.TipoNf.get(model.getStr("movimento")), msg);
                continue; // Pular notas desta filial se não tiver certificado cadastrado
            }
            SimplePair key = new SimplePair(uf, ambiente, filial);
            if (!cabecalhos.containsKey(key)) {
                cabecalhos.put(key, Models.newListModel());
            }

            cabecalhos.get(key).add(model);
        }
        return cabecalhos;
    }

    /**
     * One pass over the pending letters. It is synchronized, so two runs on this bean never
     * overlap. Group keys come from a HashMap, so the order of groups is not fixed.
     */
    private synchronized void processarCce() {
        ListModel listaCce = listarNumeroCartaCorrecaoNfe();
        ListModel toGroup = Models.newListModel();
        if (ValidatorUtils.notEmpty(listaCce)) {
            for (Model model : listaCce) {
                // A letter whose details query finds nothing is dropped from this run with no
                // status change.
                Model carta = obterDadosCartaCorrecao(model);
                Model dados = null;
                if (ValidatorUtils.notNull(carta)) {
                    dados = model.copy(carta);
                }
                if (ValidatorUtils.notNull(dados)) {
                    toGroup.add(dados);
                    if (dados.getStr("tipoCce").equals("1")) {
                    }
                }
            }
            Map<SimplePair, ListModel> cabecalhos = agruparCabecalhos(toGroup);
            for (Map.Entry<SimplePair, ListModel> pair : cabecalhos.entrySet()) {
                ListModel cces = pair.getValue();
                TEnvEvento lote = new TEnvEvento();
                NfeRecepcaoEvento nfeRecepcaoEvento;
                String estado = pair.getKey().getEstado();
                String ambiente = pair.getKey().getAmbiente();
                String filial = pair.getKey().getFilial();
                try {
                    // A UF that TUf does not know leaves the IBGE code at 0 instead of failing.
                    // The endpoint URL depends on both UF and environment.
                    TUf uf = TUf.fromValue(estado);
                    Integer codIbge = 0;
                    if (uf != null) {
                        codIbge = uf.getIbgeCode();
                    }
                    String url = configuracaoBs.getRecepcaoEventoUri(estado, ambiente, DocfiscalEnums.TipoServico.NFE);
                    nfeRecepcaoEvento = new NfeRecepcaoEvento(url, codIbge, filial, false);
                    lote.setVersao(nfeRecepcaoEvento.getVersao());
                    lote.setIdLote(obterProximoNumeroLote());

                } catch (Exception e) {
                    // A failure while setting up the endpoint or the lote number puts the whole
                    // group back for a new send and moves on to the next group.
                    atualizarSituacaoParaNovoEnvio(cces, e);
                    continue;
                }


                try {

                    for (Iterator<Model> it = cces.iterator(); it.hasNext();) {
                        Model cce = it.next();
                        String numeroSequencia = cce.getStr("numerosequencia");
                        String numeroCartaCorrecao = cce.getStr("numcartacorrecao");
                        // The event time is the current instant in the timezone pattern, then
                        // adjusted to the emitter UF's timezone. The formatter stays local because
                        // SimpleDateFormat is not thread-safe.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
                        GregorianCalendar calendar = (GregorianCalendar)
                                GregorianCalendar.getInstance();
                        String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
                        dhEvento = configTimeZone.getDhEmiTimeZone(dhEvento, cce.getStr("siglaUfEmitente"));

                        cce.add("novaDataHoraEvento", dhEvento);

                        ModelWrapper cceWrapper = new ModelWrapper(cce);

                        // Errors stored by an earlier attempt are removed before this attempt can
                        // record its own.
                        excluirErrosAnterioresCartaCorrecao(cce);
                        TEvento evento = CCeConverter.convert(cceWrapper);
                        Model model1 = Models.newModel();
                        // chaveCce is the event Id with every non-digit removed. It is later
                        // matched against the Sefaz answer and used to name the signed file that
                        // is read back.
                        model1.add("chaveCce", StringUtilsCustom.removeNonNumber(evento.getInfEvento().getId()));
                        model1.add("numeroTransacao", cce.getStr("numtransacao"));
                        model1.add("numeroSequencia", evento.getInfEvento().getNSeqEvento());
                        // Situacao 1001 is written before validation. Local rejection later
                        // overwrites it with 1000, and a failure in a later step with 0.
                        model1.add("situacao", "1001");
                        atualizarStatusPorNumeroTransacaoENumeroSequencia(model1);
                        gerarLogProcessamentoCce(numeroCartaCorrecao,
                                DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                                "Iniciando processamento da CC-e: " + numeroSequencia);

                        cceWrapper.add("numerosequencia", numeroSequencia);

                        // Copied onto the letter so that the later status updates, the error
                        // inserts and atualizarStatus see the generated key, sequence and
                        // situacao.
                        cce.add("numeroSequencia", model1.getStr("numeroSequencia"));
                        cce.add("situacao", model1.getStr("situacao"));
                        cce.add("chaveCce", model1.getStr("chaveCce"));


                        gerarLogProcessamentoCce(numeroCartaCorrecao,
                                DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                                "Chave CC-e gerada: " + model1.getStr("chaveCce"));

                        atualizarStatusCartaCorrecao(cce);

                        // The validator keeps its errors between calls, so it is cleared before
                        // each letter. registraErrosLocais then reads the errors of exactly this
                        // validation.
                        cceValidator.reset();

                        gerarLogProcessamentoCce(numeroCartaCorrecao,
                                DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                                "Iniciando validação local");
                        if (!cceValidator.isValid(evento)) {
                            gerarLogProcessamentoCce(numeroCartaCorrecao,
                                    DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                                    "CC-e reprovada localmente");
                            TotalCceNfe.adicionarNotaReprovada(model1.getStr("chaveCce"));
                            registraErrosLocais(cce);
                            // Left out of the lote with its 1000; the next CC-e of the group goes on.
                            it.remove();
                            continue;
                        }
                        gerarLogProcessamentoCce(numeroCartaCorrecao,
                                DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                                "CC-e validada sem erros locais");

                        // Only locally valid events reach the lote. From here on, cces and the
                        // lote hold the same letters.
                        lote.getEvento().add(evento);
                        gerarLogProcessamentoCce(numeroCartaCorrecao,
                                DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                                "CC-e adicionada no lote: " + lote.getIdLote());
                    }
                } catch (Exception e) {
                    // An error inside the per-letter loop resets every letter still in the group,
                    // including those already added to the lote. It then ends the whole run, so
                    // the remaining groups wait for the next run.
                    atualizarSituacaoParaNovoEnvio(cces, e);
                    return;
                }
                // Every CC-e of the group was refused locally: nothing is sent.
                if (cces.isEmpty()) {
                    continue;
                }

                String xml;
                TRetEnvEvento retEnvEvento = null;

                try {
                    // Signing also writes each signed event to disk. A failure resets this group
                    // and continues with the next one.
                    xml = prepararParaEnvio(lote, filial, nfeRecepcaoEvento, cces);
                } catch (Exception e) {
                    atualizarSituacaoParaNovoEnvio(cces, e);
                    continue;
                }

                try {
                    gerarLogProcessamentoLote(cces, "Enviando CC-e para Sefaz");
                    retEnvEvento = enviar(xml, nfeRecepcaoEvento);
                    gerarLogProcessamentoLote(cces, "CC-e enviada com sucesso");

                    // The parsed answer is marshalled back to XML only to be logged.
                    StringResult retorno = new StringResult();
                    Marshaller marshaller = createMarshaller();
                    marshaller.marshal(new ObjectFactory().createRetEnvEvento(retEnvEvento), retorno);
                    log.info(retorno.toString());
                } catch (PCFException e) {
                    // A send error is appended to every letter's log; a PCFException contributes
                    // its details. The group is reset to 0 and the run ends.
                    gerarLogProcessamentoLote(cces, "Erro ao enviar CC-e. ERRO:"
                            + e.getDetails());
                    log.error(e.getModelError().getMessage(), e);
                    atualizarSituacaoParaNovoEnvio(cces, e);
                    return;
                } catch (Exception e) {
                    gerarLogProcessamentoLote(cces, "Erro ao enviar CC-e. ERRO:"
                            + e.getMessage());
                    log.error(e.getMessage(), e);
                    atualizarSituacaoParaNovoEnvio(cces, e);
                    return;
                }

                // Every letter left in the group is updated from the same lote answer, and
                // atualizarStatus picks the entry that belongs to it.
                for (Model cce : cces) {
                    ModelWrapper cceWrapper = new ModelWrapper(cce);
                    atualizarStatus(retEnvEvento, cceWrapper);
                }
            }
        }
    }

    /**
     * Logs the error once, then sets each letter of the group back to situacao 0, the value the
     * code writes for a letter to be sent again. The per-letter log line reads as a new start of
     * processing.
     */
    private void atualizarSituacaoParaNovoEnvio(ListModel cces, Exception e) {
        log.error("Erro ao processar CCE: {}", e.getMessage());
        for (Model cce : cces) {
            String numeroSequencia = cce.getStr("numerosequencia");
            String numeroCartaCorrecao = cce.getStr("numcartacorrecao");

            gerarLogProcessamentoCce(numeroCartaCorrecao,
                    DocfiscalEnums.TipoNf.get(cce.getStr("movimento")),
                    "Iniciando processamento da CC-e: " + numeroSequencia);

            atualizarStatusCartaCorrecao(cce.add("situacao", 0));
        }
    }

    /**
     * Adds the same message to the processing log of every letter in the group.
     */
    private void gerarLogProcessamentoLote(ListModel cces, String msg) {

        for (Model cce : cces) {
            gerarLogProcessamentoCce(cce.getStr("numcartacorrecao"),
                    DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), msg);
        }

    }

    /**
     * Output is unformatted, and JAXB_FRAGMENT is set so no XML declaration is written; the lote
     * XML is later wrapped in the nfeDadosMsg element. A creation failure becomes a PCFException
     * with ERROR_NOT_EXPECTED.
     */
    private Marshaller createMarshaller() {
        try {
            Marshaller marshaller = this.context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

            return marshaller;
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage());
        }
    }

    /**
     * Marshals the lote and adjusts the string for Sefaz. It then signs each evento's infEvento
     * with the branch certificate and wraps the signed XML in nfeDadosMsg with the service's
     * header namespace. Any signing failure is rethrown as a PCFException, which processarCce
     * turns into a reset of the group.
     */
    private String prepararParaEnvio(TEnvEvento envi, String filial, NfeRecepcaoEvento recepcaoEvento, ListModel cces) {
        String enviNFeXml = StringUtilsCustom.tratamentoStringSefaz(getXmlString(envi));

        StringResult result = new StringResult();

        try {
            gerarLogProcessamentoLote(cces, "Iniciando assinatura CC-e");
            certificadoBs.sign(enviNFeXml, "evento", "infEvento",
                    result, filial, new ElementXmlSavior() {
                        @Override
                        public void save(String xml, String id) {

                            // Written under pastaPadrao/<CNPJ from the key>/CCe/assinados/ with a
                            // name derived from the event Id. atualizarStatus reads a file from
                            // the assinados folder once Sefaz registers the event, so the folder
                            // and naming rules of both places have to be changed together.
                            String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.CCE_NFE, id);
                            final String chave = StringUtilsCustom.removeNonNumber(id);
                            final String assinados = configuracaoBs.getPastaPadrao() + "/" + CCeConverter.getCnpj(chave) + "/CCe/assinados/";
                            FileUtil.writeAsString(new File(new File(assinados), fileName),
                                    xml.toString());
                            log.debug("Arquivo : {} Assinado com sucesso", fileName);
                        }
                    });
            gerarLogProcessamentoLote(cces, "CC-e assinada com sucesso");
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage());
        }
        enviNFeXml = XmlUtils.insertNfeDadosMsgTag(result.toString(), recepcaoEvento.getHeaderXmlns());
        return enviNFeXml;
    }

    /**
     * Marshals the envEvento root element and strips the namespace declarations that XmlUtils
     * removes as invalid. A marshalling failure surfaces as a RuntimeException.
     */
    private String getXmlString(TEnvEvento envi) {
        Marshaller marshaller = createMarshaller();
        StringResult result = new StringResult();
        try {
            marshaller.marshal(new ObjectFactory().createEnvEvento(envi), result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return XmlUtils.removerNamespacesInvalidos(result.toString());
    }

    /**
     * Marks the letter 1000. When the validator reported errors, it replaces the stored errors
     * with one row per error code. The same params model is reused, so codigoMensagem is
     * overwritten before each insert.
     */
    private void registraErrosLocais(Model params) {
        params.add("situacao", "1000");
        atualizarStatusCartaCorrecao(params);

        List<ValidationError> erros = new ArrayList<>(cceValidator.getErros());
        if (!CollectionUtils.isEmpty(erros)) {
            excluirErrosAnterioresCartaCorrecao(params);
            for (ValidationError erro : erros) {
                params.add("codigoMensagem", erro.getCode());
                inserirErroLocal(params);
            }
        }
    }

    /**
     * Handles two shapes of answer. With no retEvento entries, only the lote-level cStat applies
     * to the letter and the protocol is stored as null. With entries, the letter takes the entry
     * whose NF-e key and sequence match it. A registered event gets a procEventoNFe built from its
     * signed file, saved to the distribution folder and to the database.
     */
    private void atualizarStatus(TRetEnvEvento ret, Model params) {
        List<TretEvento> retEvento = ret.getRetEvento();
        Model model = Models.newModel();
        if (CollectionUtils.isEmpty(retEvento)) {
            if (ValidatorUtils.notNull(ret)) {
                adicionaSituacaoRetorno(ret.getCStat(), params.getStr("chaveCce"), model);
            }
            model.add("chaveCce", params.getStr("chaveCce"));
            model.add("protocoloCce", null);
            model.add("numeroCartaCorrecao", params.getStr("numcartacorrecao"));
            gerarLogProcessamentoCce(params.getStr("numcartacorrecao"),
                    DocfiscalEnums.TipoNf.get(params.getStr("movimento")),
                    "Resposta da Sefaz: " + ret.getCStat() + " - " + ret.getXMotivo());
            atualizarStatusEnvio(model);

        } else {
            for (TretEvento evento : retEvento) {

                TretEvento.InfEvento infEvento = evento.getInfEvento();
                // Each letter of the lote takes its own event's answer (key and sequence), not the others'.
                if (ValidatorUtils.notNull(infEvento) && ValidatorUtils.notNull(infEvento.getChNFe())
                        && ValidatorUtils.notNull(infEvento.getNSeqEvento()) && !params.getStr("chaveCce").endsWith(
                        infEvento.getChNFe() + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'))) {
                    continue;
                }
                if (ValidatorUtils.notNull(infEvento)) {
                    adicionaSituacaoRetorno(infEvento.getCStat(), infEvento.getChNFe(), model);
                }

                model.add("chaveCce", params.getStr("chaveCce"));
                model.add("protocoloCce", infEvento.getNProt());
                model.add("numeroCartaCorrecao", params.getStr("numcartacorrecao"));
                gerarLogProcessamentoCce(model.getStr("numeroCartaCorrecao"),
                        DocfiscalEnums.TipoNf.get(params.getStr("movimento")),
                        "Resposta da Sefaz: " + evento.getInfEvento().getCStat()
                        + " - " + evento.getInfEvento().getXMotivo());

                atualizarStatusEnvio(model);
                // Only a letter mapped to the registered status goes on to build the
                // procEventoNFe; any other answer stops after the status update.
                if (!DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString().equals(model.getStr("situacaoCce"))) {
                    continue;
                }
                TProcEvento proc = new TProcEvento();
                try {
                    final String assinados = configuracaoBs.getPastaPadrao() + "/"
                            + StringUtilsCustom.removeNonNumber(params.getStr("cnpjcpf")) + "/CCe/assinados/";
                    String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.CCE_NFE, model.getStr("chaveCce"));

                    File arquivoAssinado = new File(assinados, fileName);
                    String nfe = FileUtil.readAsString(arquivoAssinado);
                    log.debug("Arquivo assinado: {}", arquivoAssinado);
                    Unmarshaller unmarshaller = this.context.createUnmarshaller();
                    // The stored file holds the signed evento. It is unmarshalled and paired with
                    // this Sefaz answer and its version to form the procEventoNFe.
                    TEvento ev = (TEvento) ((JAXBElement<?>) unmarshaller.unmarshal(new StringSource(nfe))).getValue();
                    proc.setEvento(ev);
                    proc.setRetEvento(evento);
                    proc.setVersao(evento.getVersao());

                    StringResult result = new StringResult();
                    this.context.createMarshaller().marshal(new ObjectFactory().createProcEventoNFe(proc), result);
                    String procXml = result.toString();
                    procXml = XmlUtils.removeInvalidCharacters(procXml);
                    procXml = XmlUtils.removerNamespacesInvalidos(procXml);
                    log.debug("XML antes tratamento de namespace: " + procXml);

                    procXml = XmlUtils.insertNamespaceAssinatura(procXml);
                    log.debug("XML antes de salvar no disco: " + procXml);
                    // The disk copy is written before the database copy. A failure in either lands
                    // in the catch below.
                    salvarXmlNoDisco(params, fileName, procXml);
                    salvarXmlNoBanco(params.getStr("numcartacorrecao"), procXml);
                } catch (Exception ex) {
                    log.error(ex.getMessage());
                    // Back to 0, so the letter is sent again and the duplicate event's answer saves it.
                    atualizarStatusCartaCorrecao(params.add("situacao", 0));
                }
            }
        }
    }

    /**
     * Writes the procEventoNFe to pastaPadrao/<digits of cnpjcpf>/CCe/distribuicao/. When the
     * emitter's configuration asks for custom folders, a subfolder named from datahoraevento is
     * added. A ParseException while formatting that name is only logged.
     */
    private void salvarXmlNoDisco(Model params, String fileName, String procXml) {
        Date dataEmissao = params.getDate("datahoraevento");
        String cnpjCpf = params.getStr("cnpjcpf");
        String filial = params.getStr("codigoEmitente");
        boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(filial);
        StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
        diretorio.append("/").
                append(StringUtilsCustom.removeNonNumber(cnpjCpf)).
                append("/CCe/").append("distribuicao/");

        if (gravarDiretorioPersonalizado) {
            String nomePastaPersonalizada = null;
            try {
                nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
            } catch (ParseException e) {
                log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
            }
            diretorio.append("/").append(nomePastaPersonalizada).append("/");
        }

        File arquivoDistribuicao = new File(new File(diretorio.toString()), fileName);

        log.debug("Arquivo de distribuicao: {}", arquivoDistribuicao.getAbsolutePath());
        FileUtil.writeAsString(arquivoDistribuicao,
                procXml);
    }

    /**
     * Maps three Sefaz codes to the single registered status and counts the key as approved:
     * registered with the NF-e link, registered with the link prejudiced, and duplicate event. Any
     * other code is stored as it is and counted as reproved. Because a duplicate counts as
     * registered, a resent letter still gets its procEventoNFe.
     */
    private void adicionaSituacaoRetorno(String codigoStatus, String chaveNfe, Model model) {
        boolean ehRecebidoComVinculacaoNfe =
                codigoStatus.equals(DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString());
        boolean ehRecebidoVinculacaoNfePrejudicada =
                codigoStatus.equals(DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString());
        boolean ehDuplicidadeEvento =
                codigoStatus.equals(DocfiscalEnums.TipoSituacaoNfe.DUPLICIDADE_EVENTO.toString());
        if (ehRecebidoComVinculacaoNfe || ehRecebidoVinculacaoNfePrejudicada || ehDuplicidadeEvento) {
            model.add("situacaoCce", DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString());
            TotalCceNfe.adicionarNotaAprovada(chaveNfe);
        } else {
            model.add("situacaoCce", codigoStatus);
            TotalCceNfe.adicionarNotaReprovada(chaveNfe);
        }
    }

    private void salvarXmlNoBanco(String numeroCartaCorrecao, String procXml) {
        // Stored against the letter number as numTransacao, with movimento "C" and the XML under
        // xmlcce.
        nfeBs.salvarXml(Models.newModel().add("numTransacao", numeroCartaCorrecao).add("movimento", "C").add("xmlcce", procXml));
    }

    /**
     * Sends the signed lote and strips the two result wrapper elements from the service answer.
     * The remaining XML is unmarshalled from UTF-8 bytes, and both a JAXBElement and a bare
     * TRetEnvEvento root are accepted. Parsing errors become a RuntimeException.
     */
    private TRetEnvEvento enviar(String xml, NfeRecepcaoEvento nfeRecepcaoEvento) {
        log.debug("Xml do evento enviado: {}", xml);

        StringResult result = new StringResult();
        sefazRequest.execute(nfeRecepcaoEvento, xml, result);
        String xmlResult = XmlUtils.removeNfeRecepcaoEventoResultTag(
                XmlUtils.remove2ResultNfeTag(result.toString()));
        log.info(xmlResult);
        try {
            Object object = this.context.createUnmarshaller()
                    .unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));

            if (object instanceof JAXBElement) {
                JAXBElement<TRetEnvEvento> element =
                        (JAXBElement<TRetEnvEvento>) object;
                return element.getValue();
            }

            return (TRetEnvEvento) object;
        } catch (JAXBException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stops the scheduler only if it was ever created. The controller is kept for a later start.
     */
    public void parar() {
        if (ValidatorUtils.notNull(docFiscalSchedulerController)) {
            docFiscalSchedulerController.stop();
        }
    }

    /**
     * Starts the task only when both the CC-e NF-e service flag and the general services flag are
     * on, creating the controller the first time. Otherwise it stops a controller that already
     * exists.
     */
    public void iniciarOuParar() {
        if (getServidorConfiguracaoServicosAtivosCceNfe() && getServidorGeralServicosAtivos()) {
            if (docFiscalSchedulerController == null) {
                docFiscalSchedulerController = obterScheduler();
            }
            docFiscalSchedulerController.start();
        } else if (ValidatorUtils.notNull(docFiscalSchedulerController)) {
            docFiscalSchedulerController.stop();
        }
    }

    /**
     * Lists pending letter numbers, limited by the configured documents per lote and the
     * configured number of days. Both configured values are narrowed to int.
     */
    private ListModel listarNumeroCartaCorrecaoNfe() {

        int qtdeDocumentos = (int) configuracaoBs.getQuantidadeDocumentoPorLote();
        int quantidadeDias = (int) configuracaoBs.getQuantidadeDias();
        Model params = Models.newModel();
        params.add("qtdeDocumentos", qtdeDocumentos);
        params.add("qtdeDias", quantidadeDias);
        return listOracle("listar-numero-carta-correcao-nfe.sql", params);
    }

    private Model obterDadosCartaCorrecao(Model params) {
        return findOracle("obter-dados-carta-correcao.sql", params);
    }


    private boolean atualizarStatusEnvio(Model params) {
        return changeFirstOracle("atualizar-status-envio.sql", params);
    }

    private String obterProximoNumeroLote() {
        Model model = new ModelWrapper(findOracle("obter-proximo-numero-lote-cce-nfe.sql"));
        // When the query yields no proximoLoteCce, the lote id is "1".
        return (ValidatorUtils.isNull(model.getStr("proximoLoteCce"))) ? "1" : model.getStr("proximoLoteCce");
    }

    private boolean excluirErrosAnterioresCartaCorrecao(Model cce) {
        return deleteOracle("excluir-erros-anteriores-carta-correcao.sql", cce);
    }

    private boolean atualizarStatusCartaCorrecao(Model cce) {
        return changeAllOracle("atualizar-status-carta-correcao.sql", cce);
    }

    private boolean inserirErroLocal(Model model) {
        return addOracle("inserir-erro-local.sql", model);
    }

    private void atualizarStatusPorNumeroTransacaoENumeroSequencia(Model model) {
        changeAllOracle("atualizar-status-envio-por-numero-sequencia-e-numero-transacao.sql", model);
    }

    /**
     * Builds the log row for one letter and its movimento type, appending CRLF to the message. The
     * row is written through the Model overload.
     */
    private void gerarLogProcessamentoCce(String numCartaCorrecao, DocfiscalEnums.TipoNf tipoVenda, String msg) {
        Model model = Models.newModel()
                .add("NumCartaCorrecao", numCartaCorrecao)
                .add("movimento", tipoVenda.toString())
                .add("log", msg + "\r\n");
        gerarLogProcessamentoCce(model);
        log.debug("Processamento: {}", model);
    }

    private void gerarLogProcessamentoCce(Model model) {
        // Does nothing when processing logs are disabled. Otherwise it inserts a row for a
        // letter's first message and runs the update SQL for later ones.
        if (!configuracaoBs.getServidorGeralGerarLogProcessamento()) {
            return;
        }
        // CollectionUtils.isEmpty is true for both a null result and an empty model, so either
        // case leads to an insert.
        if (CollectionUtils.isEmpty(getLogProcessamentoCce(model))) {
            inserirLogProcessamentoCce(model);
        } else {
            atualizarLogProcessamentoCce(model);
        }
    }

    private void inserirLogProcessamentoCce(Model model) {
        addOracle("inserir-log-processamento-cce.sql", model);
    }

    private void atualizarLogProcessamentoCce(Model model) {
        changeAllOracle("atualizar-log-processamento-cce.sql", model);
    }

    private Model getLogProcessamentoCce(Model model) {
        return findOracle("obter-log-processamento-cce.sql", model);
    }

}
