/*
 * Picks pending MDF-e records from the database, turns each one into a signed XML batch, sends it
 * to the Sefaz reception service, and later asks for the receipts of batches that are still
 * waiting. Two scheduled tasks drive the work: one runs processarMdfe and the other runs
 * consultarLote. Both are synchronized on this service, so a send run and a query run never
 * overlap. Each MDF-e goes through these steps in order: gather data (listarDadosMdf), convert,
 * add the QR code, validate locally, mark the status, marshal, sign, send (enviar) and record the
 * result. Between validation and the Sefaz reply, numTransacoes links each infMDFe Id to its
 * transaction number.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.converter.ManifestacaoDocumentoConverter;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoDocumento;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcao;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.validator.ManifestacaoDocumentoValidator;
import br.com.miletix.docfiscal.domain.mdf.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.envi.TEnviMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.TRetEnviMDFe;
import br.com.miletix.docfiscal.domain.mensagemadicional.MensagemAdicionalBs;
import br.com.miletix.docfiscal.domain.nfe.service.TotalMdfe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.domain.util.qrcode.QrcodeBs;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;

/**
 * The listOracle, findOracle, addOracle, changeAllOracle and changeFirstOracle calls are inherited
 * from BusinessService and run the named SQL resources with the given Model as parameters.
 */
@Service
public class ManifestacaoDocumentoBs extends BusinessService {

    @Autowired
    private DocFiscalScheduler scheduler;

    /**
     * Both controllers are created only when iniciarOuParar finds the services active, so they
     * stay null until then; parar checks for that.
     */
    private DocFiscalSchedulerController envioScheduler;
    private DocFiscalSchedulerController consultaScheduler;

    @Autowired
    private CertificadoBs certificadoBs;

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @Autowired
    private LogProcessamentoMdfeBs logProcessamentoBs;

    @Autowired
    private ManifestacaoDocumentoValidator validator;

    @Autowired
    private SefazRequest sefazRequest;

    @Autowired
    private ReciboManifestacaoDocumentoBs reciboBs;

    @Autowired
    private ManifestacaoDocumentoConverter manifestacaoDocumentoConverter;

    @Autowired
    private MensagemAdicionalBs mensagemAdicionalBs;

    @Autowired
    private QrcodeBs qrcodeBs;

    // Id do infMDFe -> número da transação
    private HashMap<String, String> numTransacoes = new HashMap<>();

    /**
     * Built once from the package of the generated MDF-e classes and shared by every marshaller
     * and unmarshaller this service creates.
     */
    private JAXBContext context;

    /**
     * If the JAXB context cannot be built, the error is logged and rethrown as
     * IllegalStateException, so the service cannot be created without a working context.
     */
    public ManifestacaoDocumentoBs() {

        ObjectFactory factory = new ObjectFactory();

        try {
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }

    }

    private static final Logger logger = LoggerFactory.getLogger(ManifestacaoDocumentoBs.class);

    private static final int DIAS_AGUARDANDO_RETORNO = 50;

    /**
     * Used as the version in the MDF-e namespace inserted before signing, and stored as
     * versaoLayout on every status update.
     */
    private static final String VERSAO_LAYOUT = "3.00";

    /**
     * Always stops any running schedulers first, so repeated calls never leave duplicate tasks.
     * New envio and consulta tasks start only when both the MDF-e service flag and the general
     * server services flag are true.
     */
    public void iniciarOuParar() {
        parar();

        if (getServidorConfiguracaoServicosAtivosMdfe() && getServidorGeralServicosAtivos()) {
            this.envioScheduler = this.getEnvioScheduler();
            this.envioScheduler.start();

            this.consultaScheduler = this.getConsultaScheduler();
            this.consultaScheduler.start();
        }
    }

    /**
     * Safe to call before any start: null or already stopped controllers are skipped.
     */
    public void parar() {
        if (this.envioScheduler != null && this.envioScheduler.isRunning()) {
            this.envioScheduler.stop();
        }

        if (this.consultaScheduler != null && this.consultaScheduler.isRunning()) {
            this.consultaScheduler.stop();
        }
    }

    /**
     * Each run catches Throwable and only logs it, so one failed query does not end the scheduled
     * task. The task runs at the general send interval setting, the same setting the send task
     * uses.
     */
    private DocFiscalSchedulerController getConsultaScheduler() {
        return scheduler.create(new Runnable() {

            @Override
            public void run() {
                try {
                    logger.debug("Consultando lotes MDF-e");
                    consultarLote();
                    logger.debug("Consulta de MDF-e realizada");
                } catch (Throwable e) {
                    logger.error("Erro ao consultar lote de MD: ", e);
                }
            }
        }, getServidorGeralIntervaloEnvio(), "TaskConsultaLoteManifestacaoDocumento");
    }

    /**
     * Same pattern as the query task: the MDF-e send runs at the configured interval, and any
     * Throwable is logged instead of propagated.
     */
    private DocFiscalSchedulerController getEnvioScheduler() {
        return scheduler.create(new Runnable() {

            @Override
            public void run() {
                try {
                    logger.debug("Enviando lote MDF-e");
                    processarMdfe();
                    logger.debug("Envio de MDF-e realizado");
                } catch (Throwable e) {
                    logger.error("Erro ao processar MD: ", e);
                }
            }
        }, configuracaoBs.getServidorGeralIntervaloEnvio(), "TaskProcessaManifestacaoDocumento");
    }

    /**
     * Asks the Sefaz for the receipt of each MDF-e whose batch was accepted and is still waiting
     * for processing. The receipt lookup and its status changes are delegated to
     * ReciboManifestacaoDocumentoBs, using the UF read from each row's siglaUf.
     */
    private synchronized void consultarLote() {

        // When this host is not the default server, it turns its own services off and returns
        // without touching any record.
        if (!configuracaoBs.isServidorNfePadrao()) {
            logger.warn("Existem mais de um servidor Docfiscal instalado na rede. \n"
                    + "O servidor padrão está no host {}.", configuracaoBs.meuIp());
            configuracaoBs.ativarServicos(false);
            return;
        }

        ListModel listModel = getNotasAguardandoRetorno();

        logger.debug("MDFs a ser consultados na Sefaz: {}", listModel.size());

        if (!CollectionUtils.isEmpty(listModel)) {
            logger.debug("1.3.187");
            logger.debug("[MDFe] Consultando " + listModel.size() + " documentos");

            for (Model model : listModel) {
                TUf uf = TUf.fromValue(model.getStr("siglaUf"));
                reciboBs.consultarRecibo(model, uf);
            }
        }
    }

    private ListModel getNotasAguardandoRetorno() {
        return listarNotaAguardandoRetorno();
    }

    /**
     * Sends every pending MDF-e, one per batch, through validation, signing and transmission. A
     * record that fails local validation gets status 1000 and its error list. A record whose
     * update, signing or sending fails is reset to situacao 0 so a later run retries it.
     */
    private synchronized void processarMdfe() {

        if (!configuracaoBs.isServidorNfePadrao()) {
            logger.warn("Existem mais de um servidor Docfiscal instalado na rede. \n" + "O servidor padrão está no host {}.",
                    configuracaoBs.meuIp());
            configuracaoBs.ativarServicos(false);
            return;
        }

        ListModel listaMdf = listarManifestacaoDocumento();
        logger.debug("MDFs a enviar: {}", listaMdf.size());
        if (ValidatorUtils.notEmpty(listaMdf)) {
            logger.debug("1.3.187");
            // Gathers every related table into one Model per MDF-e before conversion, because the
            // converter reads all groups from that single Model.
            ListModel toGroup = listarDadosMdf(listaMdf);
            // A single TEnviMDFe is created per run and reused. Each valid MDF-e is set into it
            // just before marshalling, so each send carries the MDF-e set last.
            TEnviMDFe lote = new TEnviMDFe();
            for (Model mdf : toGroup) {
                ModelWrapper mdfeWrapper = new ModelWrapper(mdf);
                String numeroTransacao = mdf.getStr("numeroTransacao");
                logger.debug("Preenchendo o schema XML");
                TMDFe mdfe = manifestacaoDocumentoConverter.convert(mdfeWrapper);
                // Persists the cMDF numeric code produced by the converter against the
                // transaction. Failures there are only logged inside gravarCodigoNumericoChave.
                gravarCodigoNumericoChave(mdf.getLong("numeroTransacao"), mdfe.getInfMDFe().getIde().getCMDF());
                // The QR code group must be added before validation and marshalling, because it
                // becomes part of the signed XML.
                gerarGrupoQrCode(mdfeWrapper, mdfe);
                logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Processando pelo servidor de ip: " + configuracaoBs.meuIp());
                logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Iniciando processamento da nota");
                // Clears the errors stored for this transaction by earlier runs. The validator is
                // then reset so its error list holds only this MDF-e's errors when
                // registraErrosLocais reads it.
                removerErrosLocais(Models.newModel().add("numeroTransacao", numeroTransacao));
                validator.reset();
                logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
                        "Iniciando a validação local. Chave MDF-e: " + mdfe.getInfMDFe().getId().replace("MDFe", ""));
                logger.debug("Validando as MDF-e");
                if (validator.isValid(mdfe)) {
                    // Stored before any status change or send, because reiniciarLoteParaNovoEnvio
                    // and alteraStatusParaAguardandoRetorno find the transaction number through
                    // this Id.
                    numTransacoes.put(mdfe.getInfMDFe().getId(), numeroTransacao);
                    logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "MDF-e validado localmente");
                    lote.setMDFe(mdfe);

                    try {
                        // Marks the record as 1001 before sending. If that update throws, the
                        // record is reset to 0 and processing still continues to the send.
                        mdf.add("situacao", "1001");
                        TotalMdfe.adicionarMdfeProcessada(mdfe.getInfMDFe().getIde().getCMDF());
                        atualizarStatus(mdf);
                    } catch (Exception e) {
                        logger.debug("Erro ao atualizar situação do MDF-e");
                        reiniciarLoteParaNovoEnvio(lote);
                    }
                    String uf = mdf.getStr("siglaUf");
                    String filial = mdf.getStr("filial");
                    // The reception URI is looked up per UF and environment. Without one, nothing
                    // is sent and the record keeps status 1001, with a log entry saying the web
                    // services are not configured.
                    String recepcaoUri = configuracaoBs.getRecepcaoUri(uf, mdf.getStr("ambiente"), DocfiscalEnums.TipoServico.MDFE);
                    if (ValidatorUtils.notNull(recepcaoUri)) {
                        MdfeRecepcao mdfeRecepcao = new MdfeRecepcao(recepcaoUri, TUf.fromValue(uf).getIbgeCode(), filial);
                        // Each send takes a fresh batch number from the database. The batch
                        // version comes from MdfeRecepcao, which is built from the URI, the UF's
                        // IBGE code and the branch.
                        lote.setIdLote(obterProximoNumeroLote());
                        lote.setVersao(mdfeRecepcao.getVersao());
                        StringResult result = new StringResult();
                        Marshaller marshaller = null;
                        // The returned marshaller is kept only so that enviar can later log the
                        // Sefaz response with it.
                        marshaller = tranformarEmXml(lote, result, marshaller);
                        logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "MDF-e adicionado ao lote: " + lote.getIdLote());
                        // Any exception during signing, including the CNPJ lookup, is recorded as
                        // the branch having no certificate. The record is then reset to 0 and the
                        // loop skips to the next MDF-e.
                        try {
                            result = assinar(filial, result);
                        } catch (Exception e) {
                            logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Filial: " + filial + " não tem certificado cadastrado.");
                            logger.error("######## Filial: " + filial + " não tem certificado cadastrado ########");
                            reiniciarLoteParaNovoEnvio(lote);
                            continue;
                        }
                        logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Enviando MDF-e para Sefaz");
                        enviar(mdfeRecepcao, marshaller, result.toString(), lote, numeroTransacao);
                    } else {
                        logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
                                "Os web services não foram cadastrados na tela de configuração.");
                    }
                } else {
                    // Rejected records are counted and marked 1000 with their validation errors.
                    // They are not reset to 0.
                    logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "MDF-e reprovado localmente");
                    TotalMdfe.adicionarMdfeReprovada(mdfe.getInfMDFe().getIde().getCMDF());
                    registraErrosLocais(mdf);
                }
            }
        }
    }

    /**
     * Builds the QR code URL for the branch and stores it in infMDFeSupl, replacing any
     * supplementary group the converter set.
     */
    private void gerarGrupoQrCode(ModelWrapper mdfeWrapper, TMDFe mdfe) {
        String codigoFilial = mdfeWrapper.getStr("filial");
        String qrCode = obterQrcode(codigoFilial, mdfe);
        TMDFe.InfMDFeSupl infMDFeSupl = new TMDFe.InfMDFeSupl();
        // The CDATA markers are added as plain text. alteraStatusParaAguardandoRetorno strips them
        // again before saving the QR code to the database.
        infMDFeSupl.setQrCodMDFe("<![CDATA[" + qrCode + "]]>");
        mdfe.setInfMDFeSupl(infMDFeSupl);
    }

    /**
     * For each pending row, reads the main MDF-e data and attaches every group the converter needs
     * under fixed keys: documents, modal, trailers, municipality, route, totals, drivers, seals,
     * predominant product, insurance and tolls. It then builds the free-text additional
     * information fields. Each row gives one entry in the returned list, in input order.
     */
    private ListModel listarDadosMdf(ListModel listaMdf) {
        ListModel toGroup = Models.newListModel();
        for (Model model : listaMdf) {
            Model consultaDadosManifestacao = consultarDadosManifestacaoDocumento(model);
            consultaDadosManifestacao.add("manifestacaoDocumento", listarInformacoesManifestacaoDocumento(model));
            consultaDadosManifestacao.add("modal", consultarInformacoesModal(model));
            consultaDadosManifestacao.add("reboque", consultarInformacoesReboque(model));
            consultaDadosManifestacao.add("municipio", consultarInformacoesMunicipio(model));
            consultaDadosManifestacao.add("percurso", listarInformacoesPercurso(model));
            consultaDadosManifestacao.add("totais", consultarInformacoesTotais(model));
            consultaDadosManifestacao.add("motoristas", consultarInformacoesMotoristas(model));
            consultaDadosManifestacao.add("lacres", consultarInformacoesLacres(model));
            // A predominant product code that is present and greater than zero is read directly.
            // Otherwise, one is derived from the CT-e and saved under the transaction, then read
            // back. If the CT-e lookup returns nothing, the prodpred key is left out.
            if (!StringUtilsCustom.isEmpty(consultaDadosManifestacao.getStr("codprodpredominante")) && consultaDadosManifestacao.getInt("codprodpredominante") > 0) {
                logger.info("Obteve o produto predominante da movimentação. Transação: " + model.getStr("numeroTransacao"));
                consultaDadosManifestacao.add("prodpred", consultarInformacoesProdutoPredominante(model));
            } else {
                logger.info("NÃO obteve o produto predominante da movimentação. Será gravado. Transação: " + model.getStr("numeroTransacao"));
                Model prodpred = obterProdutoPredominanteCte(model);
                if (!StringUtilsCustom.isEmpty(prodpred)) {
                    prodpred.add("numeroTransacao", model.getStr("numeroTransacao"));
                    gravarProdutoPredominanteCte(prodpred);
                    consultaDadosManifestacao.add("prodpred", consultarInformacoesProdutoPredominante(model));
                }
            }
            // Insurance from the newer process takes precedence. The older query is used only when
            // the new one returns no rows.
            ListModel modelSeguro = consultarInformacoesSeguroNovoProcesso(model);
            if (!ValidatorUtils.notEmpty(modelSeguro)) {
                modelSeguro = consultarInformacoesSeguro(model);
            }
            consultaDadosManifestacao.add("seguro", modelSeguro);
            consultaDadosManifestacao.add("pedagio", consultarInformacoesPedagio(model));
            // Contractor and CIOT lists are nested inside the modal Model. They are silently
            // skipped when no modal row was found.
            adicionarInformacoesContratante(model, consultaDadosManifestacao);
            adicionarInformacoesCiot(model, consultaDadosManifestacao);
            adicionarProdutosTransportePerigosos(consultaDadosManifestacao.getListModel("manifestacaoDocumento"));
            // From here on the result is built on dados, while model is still used as the query
            // parameter set.
            Model dados = model.copy(consultaDadosManifestacao);
            ListModel informacoesAdicionais = consultarInformacoesAdicionais(model);
            StringBuffer carga = new StringBuffer();
            StringBuffer fisco = new StringBuffer();

            // Each additional information row adds "CARGA: " plus its numeroCarregamento, or "0"
            // when it is empty, with no separator between entries. For example, rows "12" and ""
            // give "CARGA: 12CARGA: 0".
            if (!CollectionUtils.isEmpty(informacoesAdicionais)) {
                for (Model informacao : informacoesAdicionais) {
                    String numeroCarregamento = informacao.getStr("numeroCarregamento");
                    carga.append("CARGA: ").append(!StringUtilsCustom.isEmpty(numeroCarregamento) ? informacao.getStr("numeroCarregamento") : "0");
                }
            }
            // Clears numeroCarregamento in the query parameters before listing the note numbers.
            model.add("numeroCarregamento", null);
            ListModel notasCarga = consultarNumeroNota(model);
            StringBuffer notas = new StringBuffer();
            // Joins the note numbers with " , ". For example, 101 and 102 give "101 , 102", so the
            // text becomes "... NOTA(S): 101 , 102; " followed by the complementary message.
            for (Model nota : notasCarga) {
                if (!ValidatorUtils.empty(notas.toString())) {
                    notas.append(" , ");
                }
                notas.append(nota.getStr("numnota"));
            }
            carga.append(" NOTA(S): ").append(notas).append("; ");
            String obscomple = mensagemAdicionalBs.consultaMensagemPorMovimento("M", model.getStr("numeroTransacao"), null, null, false, TipoDocumento.MDFE, DocfiscalEnums.TipoInfoAdicional.MSG_COMPLEMENTAR);

            carga.append(obscomple);
            // Cut to at most 5000 characters. For example, a 5200-character text keeps its first
            // 5000. Shorter text is stored as the StringBuffer itself.
            dados.add("informacoesAdicionais", carga.length() > 5000 ? carga.substring(0, 5000) : carga);

            String obsfisco = mensagemAdicionalBs.consultaMensagemFiscoMDFe(model.getStr("numeroTransacao"));
            fisco.append(obsfisco);
            // The tax authority message is limited the same way, to 2000 characters.
            dados.add("informacoesAdicionaisFisco", (fisco.length() > 2000 ? fisco.substring(0, 2000) : fisco));

            toGroup.add(dados);
        }
        return toGroup;
    }

    private String isPossuiNumeroCarregamentoZerado(int contador, String numeroCarregamento) {
        return "0".equals(numeroCarregamento) ? "" : numeroCarregamento;
    }

    private void adicionarInformacoesContratante(Model model, Model consultaDadosManifestacao) {
        Model modal = (Model) consultaDadosManifestacao.get("modal");
        if (ValidatorUtils.notNull(modal)) {
            modal.add("contratante", consultarInformacoesContratante(model));
            consultaDadosManifestacao.put("modal", modal);
        }
    }

    private void adicionarInformacoesCiot(Model model, Model consultaDadosManifestacao) {
        Model modal = (Model) consultaDadosManifestacao.get("modal");
        if (ValidatorUtils.notNull(modal)) {
            modal.add("ciot", consultarInformacoesCiot(model));
            consultaDadosManifestacao.put("modal", modal);
        }
    }

    /**
     * Adds a produtosPerigosos list to every document. For a CT-e, it looks up the NF-e keys
     * linked to that CT-e and merges the dangerous goods of each one. For any other type, it
     * queries by the document's own NF-e key. An empty input list leaves nothing to do.
     */
    private void adicionarProdutosTransportePerigosos(ListModel manifestacaoDocumentos) {
        if (!CollectionUtils.isEmpty(manifestacaoDocumentos)) {
            for (Model manifestacaoDocumento : manifestacaoDocumentos) {
                Model consulta = Models.newModel();
                ListModel lista = Models.newListModel();

                if (TipoDocumento.CTE.tipoEquals(manifestacaoDocumento.getStr("tipo"))) {
                    consulta.add("chaveCte", manifestacaoDocumento.getStr("chaveCte"));

                    ListModel consultaCteComNotas = consultarNotaFiscalComCte(consulta);

                    for (Model nota : consultaCteComNotas) {
                        consulta = Models.newModel();
                        consulta.add("chavenfe", nota.get("chavenfe"));
                        ListModel produtosNfe = consultarProdutosTransportePerigosos(consulta);
                        for (Model produto : produtosNfe) {
                            lista.add(produto);
                        }
                    }
                } else {
                    consulta.add("chavenfe", manifestacaoDocumento.getStr("chaveNfe"));
                    lista = consultarProdutosTransportePerigosos(consulta);
                }

                manifestacaoDocumento.add("produtosPerigosos", lista);
            }
        }
    }

    /**
     * Writes the batch as an enviMDFe element into result. The marshaller parameter is
     * overwritten, and the new marshaller is returned. JAXB errors become a PCFException.
     */
    private Marshaller tranformarEmXml(TEnviMDFe lote, StringResult result, Marshaller marshaller) {
        try {
            marshaller = context.createMarshaller();
            // Compact output without line breaks, and JAXB_FRAGMENT suppresses the XML
            // declaration, so the string can be edited and wrapped later.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(new ObjectFactory().createEnviMDFe(lote), result);
            return marshaller;
        } catch (JAXBException e1) {
            logger.error(e1.getMessage(), e1);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
        }
    }

    /**
     * Rewrites the marshalled XML into the form expected for signing, then signs the infMDFe
     * element inside MDFe with the branch's certificate. It returns the signed XML in a new
     * StringResult.
     */
    private StringResult assinar(String filial, StringResult result) {
        // The order of these string transformations matters: generated namespaces and xsi
        // attributes are removed first, and the MDF-e namespace with VERSAO_LAYOUT is inserted
        // last, before the final character cleanup.
        String xml = XmlUtils.removeXmlNs(result.toString());
        xml = XmlUtils.removeXSi(xml);
        xml = XmlUtils.removerNamespacesInvalidosMdfe(xml);
        xml = XmlUtils.insertNamespaceMDFeTag(xml, VERSAO_LAYOUT);
        xml = XmlUtils.removerCaractereInvalidoQrcode(xml);
        xml = StringUtilsCustom.tratamentoStringSefaz(xml);

        result = new StringResult();
        logger.info("Arquivo {} sem assinatura.", xml);
        // Digits only, because the CNPJ is used as a folder name. It is final so the callback
        // below can capture it.
        final String cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
        // The callback receives the signed XML and its Id. It saves a copy under <default
        // folder>/<cnpj>/MDFe/assinados/, using the standard MDF-e file name for that Id.
        certificadoBs.sign(xml, "MDFe", "infMDFe", result, filial, new ElementXmlSavior() {
            @Override
            public void save(String xml, String id) {
                String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, id);

                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/MDFe/assinados/";
                FileUtil.writeAsString(new File(new File(assinados), fileName), xml.toString());
                logger.info("Arquivo {} assinado com sucesso.", fileName);
            }
        });
        return result;
    }

    /**
     * Sends the signed batch and maps the outcome to a status. cStat 103 moves the record to
     * waiting for a receipt. cStat 215 does the same but is also counted as rejected and logged.
     * Any other cStat is counted as rejected and logged, and the record keeps status 1001. No
     * response, a response without cStat, or any exception resets the record to 0.
     */
    private void enviar(MdfeRecepcao mdfeRecepcao, Marshaller marshaller, String xml, TEnviMDFe lote, String numeroTransacao) {
        TRetEnviMDFe retorno = null;
        boolean hasError = false;
        try {
            retorno = enviar(xml, mdfeRecepcao);
            logger.debug("Resposta do envio do Lote para o SEFAZ: " + retorno);
            registrarRetorno(marshaller, retorno);
        } catch (PCFException e) {
            logger.error("######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA AGUARDANDO RETORNO ########", e);
            logger.error(e.getModelError().getMessage(), e);
            hasError = true;
            reiniciarLoteParaNovoEnvio(lote);
        } catch (JAXBException e) {
            logger.error("######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA AGUARDANDO RETORNO ########", e);
            logger.error(e.getMessage(), e);
            hasError = true;
            reiniciarLoteParaNovoEnvio(lote);
        } catch (RuntimeException e) {
            logger.error("######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA AGUARDANDO RETORNO ########", e.getCause());
            hasError = true;
            reiniciarLoteParaNovoEnvio(lote);

        }
        // hasError means one of the catch blocks above already reset the record. The else branch
        // then resets it again.
        if (!hasError && retorno != null && retorno.getCStat() != null) {
            if (retorno.getCStat().equals("103")) {
                alteraStatusParaAguardandoRetorno(retorno, lote);
            } else {
                if (retorno.getCStat().equals("215")) {
                    alteraStatusParaAguardandoRetorno(retorno, lote);
                }
                TotalMdfe.adicionarMdfeReprovada(lote.getMDFe().getInfMDFe().getIde().getCMDF());
                logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Ao enviar o lote MDF para o SEFAZ, foi retornado o código: " + retorno.getCStat() + " - "
                        + retorno.getXMotivo().toUpperCase() + " e o esperado era 103 - LOTE RECEBIDO COM SUCESSO");
            }
        } else {
            logger.debug("Lote não recebido");
            reiniciarLoteParaNovoEnvio(lote);
            if (retorno != null) {
                logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Ao enviar o lote de MDF para o SEFAZ, foi retornado o seguinte erro: " + retorno);
                logger.debug("Ao enviar o lote MDF para o SEFAZ, foi retornado o código:" + retorno.getCStat() + " - " + String.valueOf(retorno.getXMotivo()).toUpperCase()
                        + "e o esperado era 103 - LOTE RECEBIDO COM SUCESSO");
            }
        }
    }

    /**
     * Sets situacao back to 0 for the MDF-e in the batch, which re-enables it for sending. The
     * transaction number comes from numTransacoes, so the Id must have been stored there first.
     */
    private void reiniciarLoteParaNovoEnvio(TEnviMDFe lote) {
        if (lote == null) {
            return;
        }

        TMDFe mdFe = lote.getMDFe();
        String numeroTransacao = numTransacoes.get(mdFe.getInfMDFe().getId());
        logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Ocorreu erro inexperado, habilitando MDF-e para uma nova tentativa de envio");
        Model model = Models.newModel();
        model.add("numeroTransacao", numeroTransacao);
        model.add("situacao", "0");
        atualizarStatus(model);
    }

    /**
     * Saves the batch number, receipt, cStat, key, number, series, environment and QR code for the
     * transaction through a single-row update. The receipt is nRec from infRec, or "0" when infRec
     * is empty or reading it throws.
     */
    private void alteraStatusParaAguardandoRetorno(TRetEnviMDFe retornoSefaz, TEnviMDFe lote) {
        String recibo = "";
        try {
            if (!StringUtilsCustom.isEmpty(retornoSefaz.getInfRec())) {
                recibo = retornoSefaz.getInfRec().getNRec();
            } else {
                recibo = "0";
            }
            logger.debug("Lote Recebido");
            logger.debug("Atualizar MDF com lote recebido inicio");

        } catch (Exception e) {
            logger.debug("Recibo não encontrado, setando recibo para 0", e);
            recibo = "0";
        }
        String idLote = lote.getIdLote();
        String status = retornoSefaz.getCStat();
        TMDFe mdfe = lote.getMDFe();
        String chaveMdfe = mdfe.getInfMDFe().getId().replaceAll("MDFe", "");
        TMDFe.InfMDFe.Ide ide = mdfe.getInfMDFe().getIde();
        String numeroMdfe = ide.getNMDF();
        String serie = ide.getSerie();
        // Throws if the Id was never stored in numTransacoes, or if the stored value is not
        // numeric.
        Long numTransacao = Long.parseLong(numTransacoes.get(mdfe.getInfMDFe().getId()));
        Model model = Models.newModel();
        model.add("situacaoMdfe", status);
        model.add("chaveMdfe", chaveMdfe);
        model.add("tipoEmissao", mdfe.getInfMDFe().getIde().getTpAmb());
        model.add("numeroLote", idLote);
        model.add("recibo", recibo);
        model.add("numeroMdfe", numeroMdfe);
        model.add("numTransacao", numTransacao);
        model.add("serie", serie);
        // Removes the CDATA markers that gerarGrupoQrCode added, so the database holds the bare QR
        // code URL.
        model.add("qrcode", XmlUtils.removeMarcacaoCDATA(mdfe.getInfMDFeSupl().getQrCodMDFe()));

        changeFirstOracle("atualizar-status-envio-entrada.sql", model);

        logProcessamentoBs.gerarLogProcessamento(numTransacao.toString(), "Lote recebido pela Sefaz");
    }

    /**
     * Only logs the Sefaz response as XML. It relies on the marshaller from tranformarEmXml, whose
     * context also knows the retEnviMDFe element.
     */
    private void registrarRetorno(Marshaller marshaller, TRetEnviMDFe retEnviMDFe) throws JAXBException {
        StringResult retorno = new StringResult();
        marshaller.marshal(new ObjectFactory().createRetEnviMDFe(retEnviMDFe), retorno);
        logger.info(retorno.toString());
    }

    /**
     * Must run right after validator.isValid, because it reads the validator's error list. The
     * same params Model is reused for every error, with codigoMensagem overwritten each time.
     */
    private void registraErrosLocais(Model params) {
        params.add("situacao", "1000");
        atualizarStatus(params);
        // Copies the errors into a new list before the loop starts.
        List<ValidationError> erros = new ArrayList<ValidationError>(validator.getErros());
        if (!CollectionUtils.isEmpty(erros)) {
            for (ValidationError erro : erros) {
                params.add("codigoMensagem", erro.getCode());
                // Inserts an error only when no row with this transaction and code exists yet, so
                // repeated runs with the same failures add no duplicates.
                if (ValidatorUtils.isNull(consultarErroLocal(params)))
                    inserirErroLocal(params);
            }
        }
    }

    /**
     * Also sets situacao to 1000 in the params, which the delete statement receives as a
     * parameter.
     */
    private void removerErrosLocais(Model params) {
        params.add("situacao", "1000");
        changeAllOracle("remover-erros-locais-mdfe.sql", params);
    }

    /**
     * Wraps the signed batch in the mdfeDadosMsg element with the service's namespace and posts it
     * through SefazRequest. It strips the result wrapper from the reply and unmarshals the rest.
     */
    private TRetEnviMDFe enviar(String xml, MdfeRecepcao mdfeRecepcao) {
        xml = XmlUtils.removerCaractereInvalidoQrcode(xml);
        xml = XmlUtils.insertMdfeDadosMsgTag(xml, mdfeRecepcao.getHeaderXmlns());
        StringResult result = new StringResult();
        sefazRequest.execute(mdfeRecepcao, xml, result);
        String xmlResult = XmlUtils.remove2ResultTag(result.toString());
        return transformarEmTRentEnviMDFe(xmlResult);
    }

    /**
     * The unmarshaller may return the TRetEnviMDFe itself or a JAXBElement wrapping it, and both
     * cases are handled. Parse and encoding errors become PCFException, which enviar catches.
     */
    private TRetEnviMDFe transformarEmTRentEnviMDFe(String xmlResult) {
        try {
            Object object = context.createUnmarshaller().unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));

            if (object instanceof JAXBElement) {
                JAXBElement<TRetEnviMDFe> element = (JAXBElement<TRetEnviMDFe>) object;
                return element.getValue();
            }
            return (TRetEnviMDFe) object;
        } catch (JAXBException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        }
    }

    /**
     * The access key is the infMDFe Id without its MDFe prefix. The UF is found from the numeric
     * cUF code, and that UF with the environment selects the configured QR code URI passed to
     * QrcodeBs.
     */
    private String obterQrcode(String codigoFilial, TMDFe mdfe) {
        Model parametros = Models.newModel();
        parametros.add("chaveAcesso", mdfe.getInfMDFe().getId().replace("MDFe", ""));
        parametros.add("tipoAmbiente", mdfe.getInfMDFe().getIde().getTpAmb());
        // Any emission type other than "1" is flagged as contingency. For example, tpEmis "2"
        // gives true.
        parametros.add("contingencia", !("1".equals(mdfe.getInfMDFe().getIde().getTpEmis())));
        parametros.add("codigoFilial", codigoFilial);
        parametros.add("tipoServico", DocfiscalEnums.TipoServico.MDFE);
        String uf = TUf.getByCode(Integer.parseInt(mdfe.getInfMDFe().getIde().getCUF())).value();
        String qrcodeUri = configuracaoBs.getQrcodeUri(uf, parametros.getStr("tipoAmbiente"), DocfiscalEnums.TipoServico.MDFE);
        parametros.add("endereco", qrcodeUri);
        String qrCode = qrcodeBs.gerarQRCode(parametros);
        return qrCode;
    }

    private ListModel listarManifestacaoDocumento() {
        return listOracle("listar-manifestacao-documento.sql");
    }

    private Model consultarDadosManifestacaoDocumento(Model params) {
        return findOracle("consultar-dados-manifestacao-documento.sql", params);
    }

    /**
     * A null result gives "1". Otherwise the value is left-padded with zeros to 15 characters. For
     * example, 42 becomes "000000000000042".
     */
    private String obterProximoNumeroLote() {
        Model model = new ModelWrapper(findOracle("obter-proximo-numero-lote.sql"));
        return ValidatorUtils.isNull(model.getStr("proximoLoteMdfe")) ? "1" : StringUtilsCustom.lpadTo(String.valueOf(model.getStr("proximoLoteMdfe")), 15, '0');
    }

    private Model consultarInformacoesModal(Model params) {
        return findOracle("consultar-informacoes-modal.sql", params);
    }

    private ListModel consultarInformacoesReboque(Model params) {
        return listOracle("consultar-informacoes-reboque.sql", params);
    }

    private ListModel listarInformacoesManifestacaoDocumento(Model params) {
        return listOracle("consultar-informacoes-manifestacao-documento.sql", params);
    }

    private Model consultarInformacoesMunicipio(Model params) {
        return findOracle("consultar-informacoes-municipio.sql", params);
    }

    private ListModel listarInformacoesPercurso(Model params) {
        return listOracle("consultar-informacoes-percurso.sql", params);
    }

    private Model consultarInformacoesTotais(Model params) {
        return findOracle("consultar-informacoes-totais.sql", params);
    }

    private ListModel consultarInformacoesSeguro(Model params) {
        return listOracle("consultar-informacoes-seguro.sql", params);
    }

    private ListModel consultarInformacoesSeguroNovoProcesso(Model params) {
        return listOracle("consultar-informacoes-seguro-novo-processo.sql", params);
    }

    private ListModel consultarInformacoesMotoristas(Model params) {
        return listOracle("consultar-informacoes-motoristas.sql", params);
    }

    private ListModel consultarInformacoesLacres(Model params) {
        return listOracle("consultar-informacoes-lacres.sql", params);
    }

    private ListModel consultarInformacoesCiot(Model params) {
        return listOracle("consultar-informacoes-ciot.sql", params);
    }

    private ListModel consultarInformacoesContratante(Model params) {
        return listOracle("consultar-informacoes-contratante.sql", params);
    }

    private ListModel consultarInformacoesAdicionais(Model params) {
        return listOracle("consultar-informacoes-adicionais.sql", params);
    }

    private ListModel consultarNumeroNota(Model params) {
        return listOracle("consultar-numero-nota.sql", params);
    }

    private boolean inserirErroLocal(Model params) {
        return addOracle("inserir-erros-locais-mdf.sql", params);
    }

    private Model consultarErroLocal(Model params) {
        return findOracle("consultar-erros-locais-mdf.sql", params);
    }

    /**
     * Every status change goes through here, and each one also stamps versaoLayout into the
     * caller's Model.
     */
    private boolean atualizarStatus(Model params) {
        params.add("versaoLayout", VERSAO_LAYOUT);
        return changeAllOracle("alterar-status.sql", params);
    }

    private ListModel listarNotaAguardandoRetorno() {
        return listOracle("listar-nota-aquardando-retorno.sql");
    }

    public Model buscarDadosPorChaveMdfe(String chNFe) {
        Model model = new Model();
        model.add("chave", chNFe);
        return findOracle("buscar-mdfe-por-chave.sql", model);
    }

    /**
     * Returns the cnpj column of the branch row as stored. assinar strips it to digits.
     */
    public String getCnpjEmitentePorFilial(String filial) {
        Model md = Models.newModel().add("filial", filial);
        return findOracle("buscar-cnpj-emitente-por-filial.sql", md).getStr("cnpj");
    }

    /**
     * Runs the reset statement with no parameters, for all pending MDF-e rows the statement
     * matches.
     */
    public void reiniciarMdfsPendentes() {
        changeAllOracle("reiniciar-mdfs-pendentes.sql", Models.newModel());
    }

    private ListModel consultarProdutosTransportePerigosos(Model params) {
        return listOracle("consultar-informacoes-produtos-transporte-perigosos.sql", params);
    }

    private ListModel consultarNotaFiscalComCte(Model params) {
        return listOracle("consultar-cte-com-notafiscal.sql", params);
    }

    /**
     * Any failure is logged with the transaction number and swallowed, so processarMdfe keeps
     * going even when this write fails.
     */
    public void gravarCodigoNumericoChave(Long numtransacao, String codigoNumericoChave) {
        Model params = Models.newModel();
        try {
            params.add("numtransacao", numtransacao);
            params.add("codigonumerico", codigoNumericoChave);
            changeAllOracle("gravar-codigo-numerico-chave-mdfe.sql", params);
        } catch (Exception e) {
            logger.error("Erro ao gravar o codigo numerico da chave mdfe (transação " + numtransacao + ").", e);
        }
    }

    private Model consultarInformacoesProdutoPredominante(Model params) {
        return findOracle("consultar-informacoes-produto-predominante.sql", params);
    }

    private Model obterProdutoPredominanteCte(Model params) {
        return findOracle("obter-produto-predominante-cte.sql", params);
    }

    /**
     * Saves the product found by obterProdutoPredominanteCte, using the numeroTransacao that
     * listarDadosMdf added to it.
     */
    private Model gravarProdutoPredominanteCte(Model params) {
        return findOracle("gravar-produto-predominante-cte.sql", params);
    }

    private ListModel consultarInformacoesPedagio(Model params) {
        return listOracle("consultar-informacoes-pedagio.sql", params);
    }

}
