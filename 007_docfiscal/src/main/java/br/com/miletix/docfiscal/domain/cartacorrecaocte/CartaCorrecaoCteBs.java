/*
 * Runs a scheduled task that reads pending CT-e correction letters from the database, turns each
 * into a signed cc event, sends it to the SEFAZ event reception service of the emitter's UF and
 * records the reply. iniciarOuParar creates the scheduler controller on demand, and the controller
 * runs processarCceCte. That method loads rows, keeps only tipoCce 1 and groups them by UF,
 * environment and branch. Each row then gets a status update and local validation before
 * envioSincronoSefaz signs it (prepararParaEnvio), posts it (enviar) and stores the result
 * (atualizarStatus). One JAXBContext built in the constructor serves every marshal and unmarshal.
 * Progress messages go to a per-letter log table only while that setting is on.
 */
package br.com.miletix.docfiscal.domain.cartacorrecaocte;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.ct.evento.cc.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento;
import br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento;
import br.com.miletix.docfiscal.domain.ct.evento.cc.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.SimplePair;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCceCte;
import br.com.miletix.docfiscal.domain.nfe.service.information.CteRecepcaoEvento;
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
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Spring singleton: context and docFiscalSchedulerController are instance state shared by every
 * scheduled run and by every caller of iniciarOuParar and parar.
 */
@Service
public class CartaCorrecaoCteBs extends BusinessService
{

    private static final Logger logger = LoggerFactory.getLogger(CartaCorrecaoCteBs.class);
    @Autowired
    private DocFiscalScheduler docFiscalScheduler;
    @Autowired
    private CertificadoBs certificadoBs;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private SefazRequest sefazRequest;
    @Autowired
    private CceCteValidator cceCteValidator;
    @Autowired
    private ConhecimentoTransporteBs cteBs;
    @Autowired
    private ConfiguracaoTimeZone configTimeZone;
    @Autowired private NfeBs nfeBs;
    /**
     * Built once and shared. Each use creates its own Marshaller or Unmarshaller from it, since
     * JAXB marshallers are not thread safe.
     */
    private JAXBContext context;
    /**
     * Stays null until iniciarOuParar first finds both service flags on. parar and the else branch
     * of iniciarOuParar only act when it has been set.
     */
    private DocFiscalSchedulerController docFiscalSchedulerController;

    public CartaCorrecaoCteBs()
    {
        ObjectFactory factory = new ObjectFactory();
        try
        {
            // The context covers every class of the cc event package (TEvento, TRetEvento,
            // TProcEvento). A failure here is logged and bean creation fails.
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        }
        catch (JAXBException e)
        {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the task but does not start it. The interval comes from the general send interval
     * setting as it is when this method runs. iniciarOuParar reuses the controller once built, so
     * a later change to that setting does not reach it.
     */
    public DocFiscalSchedulerController obterScheduler()
    {
        return docFiscalScheduler.create(new Runnable()
        {
            @Override
            public void run()
            {
                // Throwable is caught, errors included, so a failure in one run only ends up in
                // the log and does not propagate out of run.
                try
                {
                    processarCceCte();
                }
                catch (Throwable e)
                {
                    logger.error("Erro ao processar a carta de correção CT-e: ", e);
                }
            }
        }, configuracaoBs.getServidorGeralIntervaloEnvio(), "TaskProcessaCartaCorrecaoCTe");
    }

    /**
     * Stops the task if one was ever created. The controller is kept, so iniciarOuParar can start
     * it again later.
     */
    public void parar()
    {
        if (ValidatorUtils.notNull(docFiscalSchedulerController))
        {
            docFiscalSchedulerController.stop();
        }
    }


    /**
     * Starts the task only when both the CC-e CT-e service flag and the general services flag are
     * on, creating the controller the first time. Calling it again while the task runs does
     * nothing, because start is skipped while isRunning is true. Otherwise it stops an existing
     * task.
     */
    public void iniciarOuParar()
    {
        if (getServidorConfiguracaoServicosAtivosCceCte() && getServidorGeralServicosAtivos())
        {
            if (docFiscalSchedulerController == null)
            {
                docFiscalSchedulerController = obterScheduler();
            }
            if (!docFiscalSchedulerController.isRunning())
            {
                docFiscalSchedulerController.start();
            }
        }
        else if (ValidatorUtils.notNull(docFiscalSchedulerController))
        {
            docFiscalSchedulerController.stop();
        }
    }

    /**
     * Groups rows by UF, environment and branch, so each group shares one event endpoint and one
     * signing branch. A row whose branch has no certificate gets a log entry and is left out of
     * every group. This method does not change its status.
     */
    private Map<SimplePair, ListModel> agruparCabecalhos(ListModel listModel) {
        Map<SimplePair, ListModel> cabecalhos = new HashMap<>();
        for (Model model : listModel) {
            String uf = model.getStr("siglaUfEmitente");
            // tipoAmbiente comes back as a double and is turned into whole-number text. For
            // example, 2.0 becomes "2", and that string is the form passed on to the endpoint
            // lookup.
            String ambiente = String.valueOf(model.getDou("tipoAmbiente").longValue());
            Model modelFilial = cteBs.obterCodigoFilialPorTransacao(model);
            String filial = modelFilial.getStr("filial");
            String numeroCartaCorrecao = model.getStr("numcartacorrecao");
            boolean filialTemCertificado = configuracaoBs.filialTemCertificado(filial);
            if (!filialTemCertificado) {
                String msg = "Filial " + filial + " não tem certificado cadastrado, notas dessa filial não serão enviadas";
                logger.warn(msg);
                gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(model.getStr("movimento")), msg);
                continue;
            }
            // Rows with equal key values land in the same list in input order. The order of the
            // groups themselves follows HashMap iteration and is not fixed.
            SimplePair key = new SimplePair(uf, ambiente, filial);
            if (!cabecalhos.containsKey(key)) {
                cabecalhos.put(key, Models.newListModel());
            }
            cabecalhos.get(key).add(model);
        }
        return cabecalhos;
    }

    /**
     * Synchronized on this bean, so two runs never process at once. Each listed row is enriched,
     * filtered and grouped first, and then sent one row at a time within each group.
     */
    private synchronized void processarCceCte() {
        ListModel listaCceCte = listarNumeroCartaCorrecaoCte();
        ListModel toGroup = Models.newListModel();
        if (ValidatorUtils.notEmpty(listaCceCte)) {
            for (Model model : listaCceCte) {
                Model dados = model.copy(obterDadosCartaCorrecao(model));
                // The detail query and the additional-info query both take the listed row as their
                // parameters. The additional info is attached as a nested list under
                // informacoesAdicionais.
                ListModel informacoesAdicionais = listOracle("listar-informacoes-adicionais-cce-cte.sql", model);
                dados.add("informacoesAdicionais", informacoesAdicionais);
                // Only letters whose tipoCce is 1 go on. The rest are skipped for this run,
                // although their detail queries have already run.
                if (dados.getBig("tipoCce").intValue() != 1) {
                    continue;
                }
                toGroup.add(dados);
            }
            Map<SimplePair, ListModel> cabecalhos = agruparCabecalhos(toGroup);
            for (Map.Entry<SimplePair, ListModel> pair : cabecalhos.entrySet()) {
                ListModel cces = pair.getValue();
                String estado = pair.getKey().getEstado();
                String ambiente = pair.getKey().getAmbiente();
                String filial = pair.getKey().getFilial();

                CteRecepcaoEvento cteRecepcaoEvento;
                try {
                    // Built once per group from the group's UF and environment, and reused for
                    // every row of that group.
                    cteRecepcaoEvento = new CteRecepcaoEvento(
                            configuracaoBs.getRecepcaoEventoUri(estado, ambiente, DocfiscalEnums.TipoServico.CTE),
                            TUf.fromValue(estado).getIbgeCode(), filial);
                } catch (Exception e) {
                    // If the endpoint for this UF/environment cannot be resolved, the group's rows
                    // go back to situacao 0 and the next group goes on.
                    atualizarSituacaoParaNovoEnvio(cces, e);
                    continue;
                }

                // Tracks the row being handled, so the outer catch resets only that row.
                Model cceAtual = null;
                try {
                    for (Model cce : cces) {
                        cceAtual = cce;
                        String numeroSequencia = cce.getStr("numerosequencia");
                        String numeroCartaCorrecao = cce.getStr("numcartacorrecao");

                        // The event time is the current instant in the library's
                        // date-time-with-zone pattern, then adjusted by the time zone setting of
                        // the emitter's UF. It is stored on the row that cceWrapper wraps, so the
                        // converter can read it.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
                        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
                        String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

                        dhEvento = configTimeZone.getDhEmiTimeZone(dhEvento, cce.getStr("siglaUfEmitente"));
                        cce.add("novaDataHoraEvento", dhEvento);

                        ModelWrapper cceWrapper = new ModelWrapper(cce);

                        // Stored errors are deleted before conversion, so a row processed again
                        // does not keep errors from an earlier attempt.
                        excluirErrosAnterioresCartaCorrecao(cce);

                        TEvento evento = CCeCteConverter.convert(cceWrapper);
                        // The event version is taken from the endpoint, so the XML version matches
                        // the service it is sent to.
                        evento.setVersao(cteRecepcaoEvento.getVersao());

                        //2° Atualizar status para 1001
                        Model model = Models.newModel();
                        // chaveCce keeps only the digits of the event Id. For example, an Id made
                        // of "ID" plus 44 digits yields just the 44 digits. The sequence number
                        // also comes from the event rather than from the row.
                        model.add("chaveCce", StringUtilsCustom.removeNonNumber(evento.getInfEvento().getId()));
                        model.add("numeroTransacao", cce.getStr("numtransacao"));
                        model.add("numeroSequencia", evento.getInfEvento().getNSeqEvento());
                        model.add("situacao", "1001");
                        // Status 1001 is written by transaction and sequence before validation. A
                        // row that later fails validation or sending moves on from this status.
                        atualizarStatusPorNumeroTransacaoENumeroSequencia(model);

                        //3° Validar dados localmente
                        gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "Iniciando processamento da CC-e: " + numeroSequencia);
                        // The key, sequence and situacao derived from the event are copied onto
                        // the row. This way atualizarStatusCartaCorrecao, the send step and
                        // atualizarStatus all use the same values. Both the numerosequencia and
                        // the numeroSequencia keys are present afterwards.
                        cceWrapper.add("numerosequencia", numeroSequencia);
                        cce.add("numeroSequencia", model.getStr("numeroSequencia"));
                        cce.add("situacao", model.getStr("situacao"));
                        cce.add("chaveCce", model.getStr("chaveCce"));

                        gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "Chave CC-e gerada: " + model.getStr("chaveCce"));
                        atualizarStatusCartaCorrecao(cce);

                        // The validator bean keeps its errors between calls. reset must come
                        // before isValid, and registraErrosLocais reads the errors right after,
                        // with no other validation in between.
                        cceCteValidator.reset();
                        gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "Iniciando validação local");
                        if (!cceCteValidator.isValid(evento)) {
                            gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "CC-e reprovada localmente");
                            // A locally rejected row gets status 1000 and its error rows. It is
                            // not sent, and the loop moves on to the next row.
                            registraErrosLocais(cce);
                            continue;
                        } else {
                            gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "CC-e validada sem erros locais");
                        }

                        gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "CC-e adicionada: " + evento.getInfEvento().getChCTe());

                        // Each row is sent in its own call, wrapped in a one-item list because the
                        // send helpers take lists.
                        ListModel modelWrapper = new ListModel();
                        modelWrapper.add(cce);

                        // Preparation and send failures caught inside this call reset the row and
                        // return normally, so the loop goes on. Anything else it throws, for
                        // example from atualizarStatus, reaches the catch below and ends the run.
                        envioSincronoSefaz(evento, filial, cteRecepcaoEvento, modelWrapper);
                    }
                } catch (Exception e) {
                    // Any exception escaping the per-item loop resets the row being handled to
                    // situacao 0 and ends the run. Rows handled earlier in the loop keep their status.
                    ListModel pendente = Models.newListModel();
                    if (cceAtual != null) {
                        pendente.add(cceAtual);
                    }
                    atualizarSituacaoParaNovoEnvio(pendente, e);
                    return;
                }
            }
        }
    }

    /**
     * Works in three steps, each with its own failure handling. A preparation failure resets the
     * rows. A PCFException or JAXBException while sending or logging the reply resets them too.
     * Only after both steps succeed is the reply applied to each row.
     */
    private void envioSincronoSefaz(TEvento evento, String filial, CteRecepcaoEvento cteRecepcaoEvento, ListModel cces) {
        String xml;
        TRetEvento retEvento;
        try {
            xml = prepararParaEnvio(evento, filial, cteRecepcaoEvento, cces);
            retEvento = null;
        } catch (Exception e) {
            atualizarSituacaoParaNovoEnvio(cces, e);
            return;
        }
        try {
            gerarLogProcessamentoLote(cces, "Enviando CC-e para o sefaz");
            retEvento = enviar(xml, cteRecepcaoEvento);
            gerarLogProcessamentoLote(cces, "CC-e enviada com sucesso");
            // The reply is marshalled only to log it. A JAXBException here is handled like a send
            // failure: the rows go back to situacao 0 and atualizarStatus is not run for a reply
            // that did arrive.
            StringResult retorno = new StringResult();
            Marshaller marshaller = createMarshaller();
            marshaller.marshal(new ObjectFactory().createRetEventoCTe(retEvento), retorno);
            logger.info(retorno.toString());
        } catch (PCFException e) {
            gerarLogProcessamentoLote(cces, "Erro ao enviar CC-e, verifique o log. ERRO:" + e.getDetails());
            logger.error(e.getModelError().getMessage(), e);
            atualizarSituacaoParaNovoEnvio(cces, e);
            return;
        } catch (JAXBException e) {
            gerarLogProcessamentoLote(cces, "Erro ao enviar CC-e, verifique o log. ERRO:" + e.getMessage());
            logger.error(e.getMessage(), e);
            atualizarSituacaoParaNovoEnvio(cces, e);
            return;
        }
        // With one row per call, this applies one reply to one row.
        for (Model cce : cces) {
            Model cceWrapper = new ModelWrapper(cce);
            atualizarStatus(retEvento, cceWrapper);
        }
    }

    /**
     * Sets situacao 0 on each row and writes it through the status update. Each row's processing
     * log also gets the same start message used when processing begins.
     */
    private void atualizarSituacaoParaNovoEnvio(ListModel cces, Exception e) {
        logger.error("Erro ao processar CCE: {}", e);
        for (Model cce : cces) {
            String numeroSequencia = cce.getStr("numerosequencia");
            String numeroCartaCorrecao = cce.getStr("numcartacorrecao");
            gerarLogProcessamentoCce(numeroCartaCorrecao, DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), "Iniciando processamento da CC-e: " + numeroSequencia);
            // Model.add returns the model itself, so the updated row is what gets written.
            atualizarStatusCartaCorrecao(cce.add("situacao", 0));
        }
    }

    /**
     * Writes the same message into the processing log of each row in the list.
     */
    private void gerarLogProcessamentoLote(ListModel cces, String msg) {
        for (Model cce : cces) {
            gerarLogProcessamentoCce(cce.getStr("numcartacorrecao"), DocfiscalEnums.TipoNf.get(cce.getStr("movimento")), msg);
        }
    }

    /**
     * A new marshaller is made per call. Fragment mode leaves out the XML declaration, and
     * unformatted output adds no indentation to the XML that will be signed.
     */
    private Marshaller createMarshaller() {
        try {
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            return marshaller;
        } catch (JAXBException e1) {
            logger.error(e1.getMessage(), e1);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
        }
    }

    /**
     * Marshals the event and cleans the text for SEFAZ. It then signs the infEvento element inside
     * eventoCTe with the branch's certificate and wraps the signed XML in the message tag, using
     * the endpoint's header namespace. Any signing failure becomes a PCFException, and a
     * marshalling failure arrives as a RuntimeException. envioSincronoSefaz catches both.
     */
    private String prepararParaEnvio(TEvento envi, String filial,
                                     CteRecepcaoEvento cteRecepcaoEvento,
                                     ListModel cces) {
        String enviCteXml =
                StringUtilsCustom.tratamentoStringSefaz(getXmlString(envi));

        StringResult result = new StringResult();
        try {
            gerarLogProcessamentoLote(cces, "Iniciando assinatura CC-e");
            certificadoBs.sign(enviCteXml, "eventoCTe", "infEvento", result, filial,
                    new ElementXmlSavior()
                    {

                        @Override
                        public void save(String xml, String id)
                        {
                            // "ID" is removed from the signed element's id, so the file is named
                            // "CCe" plus the remaining digits. The CNPJ folder also comes from
                            // that id. atualizarStatus later reads this file using cnpjcpf and
                            // obterPadraoNomeXml, so both paths must point to the same file, or
                            // the distribution step fails and is only logged.
                            id = id.replace("ID", "");

                            String fileName = "CCe" + id + ".xml";
                            String assinados = configuracaoBs.getPastaPadrao() + "/" +
                                    CCeCteConverter.getCnpj(id) + "/CCe/assinados/";

                            FileUtil.writeAsString(new File(new File(assinados), fileName),
                                    xml.toString());
                            logger.debug("Arquivo : {} Assinado com sucesso", fileName);
                        }
                    }
            );
            gerarLogProcessamentoLote(cces, "CC-e assinada com sucesso");
        } catch (Exception e) {
            logger.error(" {}", e);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage());
        }
        enviCteXml = XmlUtils.insertCteDadosMsgTag(result.toString(), cteRecepcaoEvento.getHeaderXmlns());
        return enviCteXml;
    }

    /**
     * Marshals under the eventoCTe root and then strips the namespace declarations XmlUtils treats
     * as invalid for CT-e. Marshalling errors are rethrown unchecked.
     */
    private String getXmlString(TEvento envi) {
        Marshaller marshaller = createMarshaller();
        StringResult result = new StringResult();
        try {
            marshaller.marshal(new ObjectFactory().createEventoCTe(envi), result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return XmlUtils.removerNamespacesInvalidosCte(result.toString());
    }

    /**
     * Writes status 1000 first. When the validator holds errors, stored errors are deleted again
     * and each error is then inserted. The same params model is reused, with codigoMensagem
     * overwritten for every insert. With no errors, only the status changes.
     */
    private void registraErrosLocais(Model params) {
        params.add("situacao", "1000");
        atualizarStatusCartaCorrecao(params);

        List<ValidationError> erros = new ArrayList<ValidationError>(cceCteValidator.getErros());
        if (!CollectionUtils.isEmpty(erros)) {
            excluirErrosAnterioresCartaCorrecao(params);
            for (ValidationError erro : erros) {
                params.add("codigoMensagem", erro.getCode());
                inserirErroLocal(params);
            }
        }
    }


    /**
     * Received-with-link, received-with-link-prejudiced and duplicate-event codes all count as
     * approved for TotalCceCte and are recorded as received-with-link. Any other code is recorded
     * as it came and counted as rejected.
     */
    private void adicionaSituacaoRetorno(String codigoStatus, String chaveNfe, Model model)
    {
        boolean ehRecebidoComVinculacaoNfe = codigoStatus.equals(DocfiscalEnums.TipoSituacaoCte.RECEBIDO_COM_VINCULACAO_NFE.toString());
        boolean ehRecebidoVinculacaoNfePrejudicada = codigoStatus.equals(DocfiscalEnums.TipoSituacaoCte.RECEBIDO_VINCULACAO_NFE_PREJUDICADA.toString());
        boolean ehDuplicidadeEvento = codigoStatus.equals(DocfiscalEnums.TipoSituacaoCte.DUPLICIDADE_EVENTO.toString());
        if (ehRecebidoComVinculacaoNfe || ehRecebidoVinculacaoNfePrejudicada || ehDuplicidadeEvento)
        {
            model.add("situacaoCce", DocfiscalEnums.TipoSituacaoCte.RECEBIDO_COM_VINCULACAO_NFE.toString());
            TotalCceCte.adicionarNotaAprovada(chaveNfe);
        }
        else
        {
            model.add("situacaoCce", codigoStatus);
            TotalCceCte.adicionarNotaReprovada(chaveNfe);
        }
    }

    /**
     * Logs the SEFAZ status and motive, then builds the update row. For the two accepted codes, it
     * also rebuilds the signed event from disk, joins it with the reply into procEventoCTe, and
     * saves the result to disk and to the database before updating the status.
     */
    private void atualizarStatus(TRetEvento ret, Model params) {
        TRetEvento.InfEvento infEvento = ret.getInfEvento();

        String status = ret.getInfEvento().getCStat();
        String motivo = ret.getInfEvento().getXMotivo();
        String movimento = params.getStr("movimento");
        DocfiscalEnums.TipoNf tpMov = DocfiscalEnums.TipoNf.get(movimento);

        gerarLogProcessamentoCce(params.getStr("numcartacorrecao"), tpMov, "Resposta da Sefaz: " + status + " - " + motivo);

        Model model = Models.newModel();
        adicionaSituacaoRetorno(infEvento.getCStat(), ret.getInfEvento().getChCTe(), model);
        // This replaces the situacaoCce set just above, so the row is updated with the raw cStat.
        // The lasting effect of adicionaSituacaoRetorno is the TotalCceCte count.
        model.add("situacaoCce", infEvento.getCStat());
        model.add("chaveCce", params.getStr("chaveCce"));
        model.add("numeroCartaCorrecao", params.getStr("numcartacorrecao"));

        // A duplicate-event reply is counted as approved above but is not in isAutorizado. It
        // therefore gets no protocol and no distribution XML.
        if (isAutorizado(status)) {
            model.add("protocoloCce", infEvento.getNProt());
            TProcEvento proc = new TProcEvento();
            try {
                String cnpj = StringUtilsCustom.removeNonNumber(params.getStr("cnpjcpf"));
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/CCe/assinados/";
                String filename = DocFiscalUtils.obterPadraoNomeXml(
                        DocfiscalEnums.TipoServico.CCE_CTE, model.getStr("chaveCce"));

                File arquivoAssinado = new File(assinados, filename);
                String nfe = FileUtil.readAsString(arquivoAssinado);
                logger.debug("Arquivo assinado: {}", arquivoAssinado);

                // The signed file is unmarshalled back into a TEvento, so the proc holds exactly
                // the signed content, signature included.
                TEvento ev = (TEvento) ((JAXBElement<?>) context.createUnmarshaller()
                        .unmarshal(new StringSource(nfe))).getValue();

                proc.setEventoCTe(ev);
                proc.setRetEventoCTe(ret);
                proc.setVersao(ret.getVersao());
                StringResult result = new StringResult();

                // procEventoCTe is written with an unqualified QName, and the namespace cleanup
                // below runs on the result.
                context.createMarshaller().marshal(
                        new JAXBElement<TProcEvento>(new QName("procEventoCTe"), TProcEvento.class, proc),
                        result);
                String procXml = result.toString();
                procXml = XmlUtils.removeInvalidCharacters(procXml);
                procXml = XmlUtils.removerNamespacesInvalidos(procXml);
                salvarXmlNoDisco(params, filename, procXml);
                salvarXmlNoBanco(model.getStr("numeroCartaCorrecao"), params.getStr("movimento"), procXml);
            } catch (Exception ex) {
                logger.error("Erro ao gerar arquivo de distribuição.", ex);
            }
        } else {
            // The protocol key is present with a null value for every non-accepted reply.
            model.add("protocoloCce", null);
        }
        atualizarStatusEnvio(model);
    }

    /**
     * The folder is the default folder, then the digits of cnpjcpf, then /CCe/distribuicao/. When
     * the emitting branch has custom folders turned on, a subfolder named from datahoraevento is
     * added. If formatting that date fails, the name stays null and "null" becomes the subfolder
     * name.
     */
    private void salvarXmlNoDisco(Model params, String filename, String procXml) {
        Date dataEmissao = params.getDate("datahoraevento");
        String cnpjCpf = params.getStr("cnpjcpf");
        String filial = params.getStr("codigoEmitente");
        boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(filial);
        StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
        diretorio.append("/").append(StringUtilsCustom.removeNonNumber(cnpjCpf)).append("/CCe/distribuicao/");
        if (gravarDiretorioPersonalizado) {
            String nomePastaPersonalizada = null;
            try {
                nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
            } catch (ParseException e) {
                logger.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
            }
            diretorio.append("/").append(nomePastaPersonalizada).append("/");
        }
        File arquivoDistribuicao = new File(new File(diretorio.toString()), filename);
        logger.debug("Arquivo de distribuicao: {}", arquivoDistribuicao.getAbsolutePath());
        FileUtil.writeAsString(arquivoDistribuicao, procXml);
    }

    /**
     * The proc XML is stored with the letter number under numTransacao and movimento fixed as "C".
     */
    private void salvarXmlNoBanco(String numeroCartaCorrecao, String movimento, String procXml) {
        nfeBs.salvarXml(Models.newModel().add("numTransacao", numeroCartaCorrecao).add("movimento", "C").add("xmlcce", procXml));
    }


    /**
     * Posts the signed message and strips the result wrapper with remove2ResultTag. The remaining
     * XML is unmarshalled from its UTF-8 bytes. The value may come back as a JAXBElement or as the
     * bare object, and both cases are handled. Decoding failures become PCFException, which
     * envioSincronoSefaz handles as a send failure.
     */
    private TRetEvento enviar(String xml, CteRecepcaoEvento cteRecepcaoEvento) {

        StringResult result = new StringResult();
        sefazRequest.execute(cteRecepcaoEvento, xml, result);
        String xmlResult = XmlUtils.remove2ResultTag(result.toString());
        logger.info(xmlResult);
        try {
            Object object = context.createUnmarshaller().unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));

            if (object instanceof JAXBElement) {
                JAXBElement<TRetEvento> element = (JAXBElement<TRetEvento>) object;
                return (TRetEvento) element.getValue();
            } else {
                return (TRetEvento) object;
            }
        } catch (JAXBException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        }
    }

    /**
     * The batch size and day window come from configuration and are passed to the listing query,
     * which decides which rows are pending.
     */
    private ListModel listarNumeroCartaCorrecaoCte() {
        int qtdeDocumentos = (int) configuracaoBs.getQuantidadeDocumentoPorLote();
        int quantidadeDias = (int) configuracaoBs.getQuantidadeDias();
        Model params = Models.newModel();
        params.add("qtdeDocumentos", qtdeDocumentos);
        params.add("qtdeDias", quantidadeDias);
        return listOracle("listar-numero-carta-correcao-cte.sql", params);
    }

    private Model obterDadosCartaCorrecao(Model params) {
        return findOracle("obter-dados-carta-correcao.sql", params);
    }

    private boolean atualizarStatusEnvio(Model params) {
        return changeFirstOracle("atualizar-status-envio.sql", params);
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
        addOracle("atualizar-status-envio-por-numero-sequencia-e-numero-transacao.sql", model);
    }

    /**
     * Each message gets CRLF appended and is keyed by letter number and movement type.
     */
    private void gerarLogProcessamentoCce(String numCartaCorrecao, DocfiscalEnums.TipoNf tipoVenda, String msg) {
        Model model = Models.newModel().add("NumCartaCorrecao", numCartaCorrecao).add("movimento", tipoVenda.toString()).add("log", msg + "\r\n");
        gerarLogProcessamentoCce(model);
        logger.debug("Processamento: {}", model);
    }

    /**
     * When the log setting is off, it returns before any query. Otherwise it checks whether a log
     * row exists, then inserts one or runs the update statement.
     */
    private void gerarLogProcessamentoCce(Model model) {
        if (!configuracaoBs.getServidorGeralGerarLogProcessamento()) {
            return;
        }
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

    /**
     * Only the two received codes count as authorized here. The duplicate-event code is not
     * included, although adicionaSituacaoRetorno counts it as approved.
     */
    private boolean isAutorizado(String cStat)
    {
        return DocfiscalEnums.TipoSituacaoCte.RECEBIDO_COM_VINCULACAO_NFE.toString().equals(cStat) ||
                DocfiscalEnums.TipoSituacaoCte.RECEBIDO_VINCULACAO_NFE_PREJUDICADA.toString().equals(cStat);
    }
}
