/*
 * Polls the tax authority (SEFAZ) for the outcome of NF-e batches that were sent and still await a
 * reply, and applies each outcome to the stored notes. consultarLote loads the waiting notes
 * through nfeBs, groups them by receipt number plus emission type, and queries each receipt with
 * consultarRecibo. Each protocol that matches a note goes to processarProtocoloSefaz, which saves
 * the authorized XML, installments and status, or records the rejection. A connection failure
 * leads to a switch between normal and SVC contingency or to a plain retry, and a lot returned
 * without protocols is checked note by note through the access-key query. After each receipt the
 * notes go to the WTA consolidation when the prefat process is active, and one JAXB context and
 * ObjectFactory built in the constructor serve all XML conversion in the instance.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import static br.com.miletix.docfiscal.domain.nfe.util.NfeUtils.getCnpj;
import static br.com.miletix.docfiscal.domain.nfe.util.NfeUtils.getDigitoVerificador;
import static br.com.miletix.docfiscal.domain.nfe.util.NfeUtils.getTipoEmissao;
import static br.com.miletix.docfiscal.domain.nfe.util.NfeUtils.getTuf;
import static br.com.miletix.docfiscal.framework.util.DateUtils.PATTERN_DATA_HORA;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.removeNonNumber;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.addXmlHeader;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.corrigirNamespaceNfeRecibo;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.insertNamespaceAssinatura;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.insertNamespaceNfeTag;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.insertNfeDadosMsgTag;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.realizarTratamentoRetornoNfe;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.removeXmlHeader;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.removerNamespacesInvalidos;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.domain.nf.consrec.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.consrec.TConsReciNFe;
import br.com.miletix.docfiscal.domain.nf.consrec.TNFe;
import br.com.miletix.docfiscal.domain.nf.consrec.TNFe.InfNFe;
import br.com.miletix.docfiscal.domain.nf.consrec.TNfeProc;
import br.com.miletix.docfiscal.domain.nf.consrec.TProtNFe;
import br.com.miletix.docfiscal.domain.nf.consrec.TProtNFe.InfProt;
import br.com.miletix.docfiscal.domain.nf.consrec.TRetConsReciNFe;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.DocumentoFiscalBS;
import br.com.miletix.docfiscal.domain.nfe.bs.Events;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.bs.PublisherQueue;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeRetAutorizacao;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoAmbiente;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoEmissaoNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoNf;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringEscapeUtils;
import org.aspectj.util.FileUtil;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Prototype scope gives every injection point its own instance, so each one builds its own JAXB
 * context in the constructor; the synchronized methods below lock only that instance.
 */
@Component
@Scope("prototype")
public class ServicoDeConsultaDeLote {
    /**
     * Compared against a protocol's cStat in tratarRejeicoesEspecificas; when it matches, the same
     * text is parsed to an int and stored as the local error code for the offending product.
     */
    private static final String STATUS_NCM_INVALIDO = "778";
    @Autowired
    private NfeBs nfeBs;
    @Autowired
    private SefazRequest sefazRequest;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private EmailBs emailService;
    @Autowired
    private DocumentoFiscalBS documentFiscalWTA;

    @Autowired
    private PublisherQueue publisherQueue;

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ServicoDeConsultaDeLote.class);
    @Autowired
    private NfConsultaChaveService consultaChave;
    /**
     * Built once from the package of ObjectFactory, and reused by getXmlString, getXmlElement and
     * getXmlNfeElement for every marshal and unmarshal in this instance.
     */
    private JAXBContext context;

    /**
     * A failure to build the JAXB context is logged and bean creation fails.
     */
    public ServicoDeConsultaDeLote() {
        try {
            factory = new ObjectFactory();
            // Passing the package name lets this one context handle every type generated alongside
            // ObjectFactory, which includes the receipt query, its reply, the signed note and the
            // nfeProc wrapper.
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Declared without an initializer, so the value assigned in the constructor stays in place;
     * consultarRecibo uses it to wrap the query object in its root element before marshalling.
     */
    private ObjectFactory factory;

    /**
     * Entry point of the polling cycle. It loads the waiting notes, may drop them all for the
     * daily closing, groups the rest, then for each group queries the receipt, applies the reply
     * and runs the WTA consolidation. Every failure path ends with a continue, so one receipt
     * never stops the others; the recibonfe argument is only forwarded to the note lookup.
     */
    public void consultarLote(String recibonfe) {
        // Only the default server polls; any other host turns its own services off and returns
        // before touching a single note.
        if (!configuracaoBs.isServidorNfePadrao()) {
            logger.warn("Existem mais de um servidor Docfiscal instalado na rede. \nO servidor padrão está no host {}.", configuracaoBs.meuIp());
            configuracaoBs.ativarServicos(false);
            return;
        }
        // Notes still waiting for a SEFAZ reply; the value of recibonfe is passed straight to the
        // repository query.
        ListModel listModel = getNotasAguardandoRetorno(recibonfe);

        if (!CollectionUtils.isEmpty(listModel)) {
            // The UF of the first note decides the daily-closing check for the whole list, even
            // when notes from other UFs are mixed in.
            String siglaUf = listModel.get(0).getStr("siglauf");
            if (configuracaoBs.validarRotinasFechamentoDiario() && configuracaoBs.isHorarioFechamentoDia(TUf.valueOf(siglaUf))) {
                logger.debug("Horário de fechamento diário as notas serão faturadas até as 00:05");
                // Marks every listed note with a closing-time error and removes them from
                // listModel, so in most cases nothing is left to query below.
                rejeitarLocalNotasPorFilialFechamentoDiario(listModel);
            }
        }

        logger.debug("Notas a consultar na SEFAZ: {}", listModel.size());

        logger.debug("1.3.187");

        if (!CollectionUtils.isEmpty(listModel)) {
            // The grouping key is the receipt number followed by the emission type, e.g. receipt
            // "123" with type "1" gives "1231", so notes of one receipt sent under different
            // emission types are queried separately.
            Map<String, Set<Model>> mapaAgrupadoPorRecibo = criarMapaAgrupadoPorRecibo(listModel);

            logger.debug("Recibos para consulta: {} \n\n", mapaAgrupadoPorRecibo.size());

            for (Entry<String, Set<Model>> modelRecibo : mapaAgrupadoPorRecibo.entrySet()) {
                Set<Model> listaNotaFiscalPorRecibo = modelRecibo.getValue();

                // Receipt, lot, branch, environment, UF and movement all come from one note of the
                // group, taken in HashSet order; the rest of the group is assumed to share them.
                Model modelParametrosNotaRecibo = obterModelParametrosNotaRecibo(listaNotaFiscalPorRecibo);
                String numeroRecibo = modelParametrosNotaRecibo.getStr("recibonfe");
                logger.debug("Consultando lote de recibo: {}", numeroRecibo);
                logger.debug(modelRecibo.toString());

                String tipoEmissao = modelParametrosNotaRecibo.getStr("tipoemissao");
                String numLote = modelParametrosNotaRecibo.getStr("numlotenfe");
                String filial = modelParametrosNotaRecibo.getStr("codigo");
                String ambiente = modelParametrosNotaRecibo.getStr("ambiente");
                String uf = modelParametrosNotaRecibo.getStr("siglauf");
                TipoNf tipoNf = TipoNf.get(modelParametrosNotaRecibo.getStr("movimento"));

                TRetConsReciNFe retornoRecibo = null;

                try {
                    logger.debug("Consultando lote na Sefaz");
                    // consultarRecibo declares no checked exceptions, so the certificate and
                    // connection errors caught below are unchecked and raised by the request
                    // layer.
                    retornoRecibo = consultarRecibo(numeroRecibo, tipoEmissao, TUf.fromValue(uf), ambiente, filial);
                } catch (ErroCertificadoException ex) {
                    // A certificate failure rejects every note of the receipt locally with error
                    // item 100001 and product 0, and the continue skips the WTA consolidation for
                    // this receipt.
                    logger.error("Erro ao consultar lote:", ex);
                    for (Model model : listaNotaFiscalPorRecibo) {
                        model = new ModelWrapper(model);
                        Long numTransacao = model.getLong("numTransacao");
                        TipoNf movimento = TipoNf.get(model.getStr("movimento"));
                        String chaveNfe = model.getStr("chavenfe");
                        nfeBs.gerarLogProcessamentoNfe(
                                numTransacao,
                                movimento,
                                "Ocorreu um erro na consulta de lote. É provavel que seja falha no uso do certificado. Verifique!"
                        );
                        nfeBs.rejeitarComErroLocal(movimento, numTransacao, chaveNfe);
                        nfeBs.adicionarItemErroLocal(numTransacao, movimento.getCodigo(), 100001L, 0L);
                    }
                    continue;

                } catch (ErroDeConexaoException ex) {
                    // A connection failure compares the origin SEFAZ and the SVC server status to
                    // decide whether the notes change emission mode or simply retry.
                    logger.error("Erro ao consultar lote", ex);

                    // nota com emissão normal (fora da contingência SVC)
                    boolean nfEmissaoNormal = !tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_AN.toString())
                            && !tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_RS.toString())
                            && !tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_SP.toString());

                    // False for FSDA, security form and EPEC notes, which keeps those notes out of
                    // both emission-mode switches below.
                    boolean nfPermiteEmissaoSVC = isPermiteEmissaoSVC(tipoEmissao);

                    // verifica status servidor origem
                    Model paramConsultaNormal = paramsConsStatus(uf, ambiente, filial);

                    // a própria UF já é um servidor de contingência SVC
                    TUf tUF = TUf.fromValue(uf);
                    // When the note's own UF is already an SVC server, the origin status is never
                    // queried and sefazOrigemAtivo stays false.
                    boolean contingenciaSVC = tUF == TUf.SVCAN || tUF == TUf.SVCRS
                            || tUF == TUf.SVCSP;
                    Boolean sefazOrigemAtivo = false;

                    if (!contingenciaSVC) {
                        sefazOrigemAtivo = nfeBs.servidorSefazAtivo(paramConsultaNormal);
                        logger.debug("Status do servidor da Sefaz de Origem: {}",
                                sefazOrigemAtivo);
                    }

                    // verifica status servidor contingencia
                    Model paramConsultaSVC = Models.newModel().add("estado", uf)
                            .add("ambiente", ambiente).add("filial", filial)
                            .add("servico", TipoServico.NFE.getCodigo());

                    // consultarStatusSVC writes into this model, overwriting "estado" with the
                    // contingency type and adding "uri".
                    boolean sefazSvcAtivo = consultarStatusSVC(paramConsultaSVC);
                    logger.debug("Status do servidor da Sefaz SVC: {}", sefazSvcAtivo);

                    // estavam em contingencia SVC, mas a Sefaz de origem voltou a operar
                    // volta a nota para emissão normal
                    if (sefazOrigemAtivo && !sefazSvcAtivo && !nfEmissaoNormal && nfPermiteEmissaoSVC) {
                        // Example: a note sent as CONT_SVC_AN while the origin is up and SVC is
                        // down is reset to normal emission and requeued, and the continue skips
                        // the retry loop and the consolidation.
                        prepararContingenciaParaAmbienteNormal(ambiente, filial, numeroRecibo, uf,
                                listaNotaFiscalPorRecibo);
                        continue;
                    }

                    // estavam em normal, mas a Sefaz de origem não está operando
                    // faz a contingencia da nota para svc
                    if (!sefazOrigemAtivo && sefazSvcAtivo && nfEmissaoNormal && nfPermiteEmissaoSVC) {
                        // Reverse case: a normal note while the origin is down and SVC is up. The
                        // switch only happens when automatic SVC contingency is configured, but
                        // the continue runs either way.
                        prepararAmbienteNormalParaContigencia(ambiente, filial, numeroRecibo, uf,
                                listaNotaFiscalPorRecibo);
                        continue;
                    }

                    // não altera o tpEmis, e reinicia a nota para nova consulta do lote
                    for (Model nota : listaNotaFiscalPorRecibo) {
                        // Only the first character of movimento picks the type, so a stored value
                        // such as "1.0" resolves as "1".
                        TipoNf tipoNfNota = TipoNf.get(nota.getStr("movimento").substring(0, 1));
                        // sefazOrigemAtivo alone picks the wording of the log; the note's emission
                        // type is left as it was.
                        String status = sefazOrigemAtivo ? "Normal (Sefaz Origem)" : "Contingência SVC";
                        nfeBs.gerarLogProcessamentoNfe(
                                nota.getLong("numTransacao"),
                                tipoNfNota,
                                "O lote foi enviado para o mesmo ambiente que está ativo: "
                                        + status);
                        nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNfNota,
                                "A NF-e NÃO terá seu tipo de emissão alterado");
                        nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNfNota,
                                "Efetuando nova tentativa de consulta do lote");
                        // Puts the note back into the sending status so a later cycle queries the
                        // lot again.
                        reiniciarNotaParaNovoEnvio(tipoNfNota, nota.getStr("numTransacao"));
                    }

                    continue;
                } catch (Exception e) {
                    // Any other failure, including an unparseable reply, puts the whole group back
                    // for another lot query.
                    logger.debug("Houve erro de conexão ao consultar o lote.", e);
                    reiniciarNotaPorReciboParaNovoEnvio(listaNotaFiscalPorRecibo, e);
                    continue;
                }

                // The reply carries protocols, so each stored note is matched against them by
                // access key.
                if (ValidatorUtils.notNull(retornoRecibo) && temGrupoDeNotas(retornoRecibo)) {
                    for (Model nota : listaNotaFiscalPorRecibo) {
                        nota = new ModelWrapper(nota);
                        Long numTransacao = nota.getLong("numTransacao");
                        String chaveNota = nota.getStr("chavenfe");
                        // movimento is read as a number here, e.g. 1.0 becomes 1, unlike the
                        // first-character lookup used in the connection-failure path.
                        TipoNf movimento = TipoNf.get(nota.getDou("movimento").intValue());
                        try {
                            for (TProtNFe protNfe : retornoRecibo.getProtNFe()) {
                                // Non-digits are stripped from the protocol's key before
                                // comparing; the stored key is compared as is.
                                String chaveNotaConsultada = removeNonNumber(protNfe.getInfProt().getChNFe());
                                if (chaveNota.equals(chaveNotaConsultada)) {
                                    // The status is captured before processing, because duplicity
                                    // handling can overwrite the protocol's cStat.
                                    String status = protNfe.getInfProt().getCStat();
                                    processarProtocoloSefaz(retornoRecibo.getNRec(), protNfe, nota, movimento);

                                    // For a schema failure on a single note, the signed XML from
                                    // disk is emailed after the protocol has already been
                                    // recorded.
                                    if (TipoSituacaoNfe.FALHA_SCHEMA_XML.toString().equals(status)
                                            || TipoSituacaoNfe.FALHA_SCHEMA_XML_LOTE.toString()
                                                    .equals(status)) {
                                        try {
                                            // envia o xml assinado para análise da falha de schema
                                            String filename = DocFiscalUtils.obterPadraoNomeXml(TipoServico.NFE, chaveNota);
                                            // Same folder layout as obterXmlAssinado: default
                                            // folder, emitter CNPJ taken from the key, then
                                            // NFe/assinados.
                                            String diretorio = configuracaoBs.getPastaPadrao() + "/"
                                                    + getCnpj(chaveNota) + "/NFe/assinados/";

                                            // The Path is used only for the log line; the File
                                            // below is what gets attached.
                                            Path dir = Paths.get(StringEscapeUtils.escapeJava(diretorio) + "/" + filename);

                                            logger.debug("Diretório: {}", dir.toFile().getAbsolutePath());

                                            File assinado = new File(diretorio, filename);

                                            String versao = configuracaoBs.versaoEmissor();

                                            emailService.emailTeamFalhaSchema("Versão: " + versao
                                                    + "\nAvaliar o erro do XML.", assinado);
                                        } catch (Exception e) {
                                            // If the email step fails, the note goes back to
                                            // sending even though its protocol was already
                                            // processed above.
                                            logger.error("Ocorreu um erro ao processar o xml da Sefaz: {}", e);
                                            nfeBs.gerarLogProcessamentoNfe(numTransacao, movimento,
                                                    "Erro ao processar o xml da Sefaz: " + e.getMessage());
                                            reiniciarNotaParaNovoEnvio(movimento, nota.getStr("numTransacao"));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure while handling one note's protocols resets only that note;
                            // the loop moves on to the next note.
                            logger.error("Ocorreu um erro ao processar protocolo da Sefaz: {}", e);
                            nfeBs.gerarLogProcessamentoNfe(numTransacao, movimento,
                                    "Erro ao atualizar status da NF: " + e.getMessage());
                            reiniciarNotaParaNovoEnvio(movimento, nota.getStr("numTransacao"));
                        }
                    }
                } else {
                    // No protocols came back, so the receipt-level status decides what happens to
                    // the notes.
                    String statusRecibo = retornoRecibo.getCStat();
                    String motivoDesc = retornoRecibo.getXMotivo();
                    logger.debug("O retorno da consulta sefaz não contem protocolos.");
                    logger.debug("status do recibo: " + statusRecibo + " - " + motivoDesc);
                    // Every status outside the seven known ones marks each note of the receipt as
                    // rejected with the receipt's status and motive. For LOTE_RECEBIDO and the
                    // service status codes, neither branch runs: the notes stay untouched and only
                    // the consolidation step below runs.
                    if (isRetornoSefazDesconhecido(statusRecibo)) {
                        logger.debug("Sefaz nao retornou um resultado conhecido. O retornou foi " + motivoDesc);
                        logger.debug("Atualizando rejeição NF-e");
                        // Each note gets a processing log and a rejection carrying the receipt's
                        // own status and motive.
                        for (Model model : listaNotaFiscalPorRecibo) {
                            model = new ModelWrapper(model);
                            Long numTransacao = model.getLong("numTransacao");
                            TipoNf movimento = TipoNf.get(model.getInt("movimento"));
                            nfeBs.gerarLogProcessamentoNfe(
                                    numTransacao,
                                    movimento,
                                    "Retorno de processamento: " + statusRecibo + " - " + motivoDesc
                            );
                            nfeBs.atualizarRejeicaoPorNota(
                                    movimento,
                                    numTransacao,
                                    statusRecibo, motivoDesc
                            );
                        }

                        // Schema failures are not among the seven known statuses, so this check
                        // only runs inside the rejection branch.
                        if (TipoSituacaoNfe.FALHA_SCHEMA_XML.toString().equals(retornoRecibo.getCStat())
                                || TipoSituacaoNfe.FALHA_SCHEMA_XML_LOTE.toString()
                                        .equals(retornoRecibo.getCStat())) {
                            try {
                                // envia o xml do lote para análise da falha de schema
                                String fileName = "lote-" + numLote + ".xml";

                                // The emitter CNPJ comes from the branch here, not from an access
                                // key, because the file belongs to the whole lot.
                                String cnpj = removeNonNumber(nfeBs.getCnpjEmitentePorFilial(filial));
                                String caminho = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/NFe/lotes/";

                                // Example: lot number "42" gives the file lote-42.xml under
                                // <default folder>/<CNPJ>/NFe/lotes/.
                                File lote = new File(new File(caminho), fileName);

                                String versao = configuracaoBs.versaoEmissor();

                                emailService.emailTeamFalhaSchema("Versão: " + versao
                                        + "\nAvaliar o erro descrito: \n" + retornoRecibo.getXMotivo(),
                                        lote);
                            } catch (Exception e) {
                                logger.error("Ocorreu um erro de falha de schema de xml {}", e);
                            }
                        }
                    } else if (TipoSituacaoNfe.LOTE_NAO_LOCALIZADO.toString().equals(statusRecibo)
                            || TipoSituacaoNfe.LOTE_EM_PROCESSAMENTO.toString().equals(statusRecibo)
                            || TipoSituacaoNfe.LOTE_PROCESSADO.toString().equals(statusRecibo)) {
                        // Not found, in processing or processed without protocols: each note's own
                        // situation is queried by its access key.
                        logger.debug("Lote não localizado ou em processamento. Validando a situação nota a nota");
                        for (Model nota : listaNotaFiscalPorRecibo) {
                            nota = new ModelWrapper(nota);
                            nfeBs.gerarLogProcessamentoNfe(
                                    nota.getLong("numTransacao"),
                                    TipoNf.get(nota.getDou("movimento").intValue()),
                                    "Lote não localizado. Consultando a NF na Sefaz"
                            );
                            String chNFe = nota.getStr("chavenfe");

                            // The environment comes from each note, while the branch used for the
                            // query comes from the group parameters.
                            TipoAmbiente tipoAmbiente = TipoAmbiente.obterPorCodigo(nota.getDou("ambiente").intValue());

                            logger.debug("Consultando chave: {}", chNFe);
                            try {
                                // A null emission type makes the lookup derive it from the key
                                // itself.
                                TRetConsSitNFe statusNotaFiscal = consultaChaveNfe(chNFe, tipoAmbiente, filial, null);
                                // No protocol for the key means SEFAZ has no such note, so the
                                // note is requeued for sending.
                                if (statusNotaFiscal == null || statusNotaFiscal.getProtNFe() == null) {

                                    // For an exit note flagged as pre-invoiced ("S"), the flag is
                                    // set to "N" before the requeue.
                                    if (TipoNf.SAIDA.equals(tipoNf) && "S".equals(nfeBs.isNotaPreFaturada(nota.getLong("numTransacao")))) {
                                        nfeBs.atualizarNfEnviadaSemRetornoPrefat(nota.getLong("numTransacao"), "N");
                                    }
                                    // The reset uses the group's tipoNf, while the log line below
                                    // uses the note's own movimento.
                                    reiniciarNotaParaNovoEnvio(tipoNf, nota.getStr("numTransacao"));
                                    nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), TipoNf.get(nota.getDou("movimento").intValue()), "A NF não existe! Recibo: " + retornoRecibo.getNRec());
                                    logger.debug("A NF não existe! Chave: " + chNFe);
                                    continue;
                                }
                                // A fresh protocol is filled from the key query, so
                                // processarProtocoloSefaz can treat it as if the receipt had
                                // returned it.
                                TProtNFe protNFe = new TProtNFe();
                                preencherProtNfe(protNFe, statusNotaFiscal);

                                processarProtocoloSefaz(retornoRecibo.getNRec(), protNFe, nota, TipoNf.get(nota.getDou("movimento").intValue()));
                            } catch (Exception e) {
                                // A failed key query gets the same handling as a missing note: the
                                // pre-invoice flag is cleared and the note is requeued.
                                if (TipoNf.SAIDA.equals(tipoNf) && "S".equals(nfeBs.isNotaPreFaturada(nota.getLong("numTransacao")))) {
                                    nfeBs.atualizarNfEnviadaSemRetornoPrefat(nota.getLong("numTransacao"), "N");
                                }
                                reiniciarNotaParaNovoEnvio(tipoNf, nota.getStr("numTransacao"));
                                nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), TipoNf.get(nota.getDou("movimento").intValue()), "O lote não foi localizado e a NF não existe! Recibo: " + retornoRecibo.getNRec());
                                logger.debug("O lote não foi localizado e a NF não existe! Chave: " + chNFe, e);
                            }
                        }
                    }
                }

                // Reached by every receipt whose handling did not end with a continue, whatever
                // the SEFAZ outcome was.
                try {
                    // envia o recibo para o WTA realizar o processo de consolidação das transações de vendas
                    // (prefat)
                    boolean consolidouSucesso = false;

                    // Without the prefat process, the continue moves on to the next receipt and
                    // skips the consolidation.
                    if (!nfeBs.isProcessoPrefatAtivo()) {
                        logger.debug(
                                "Não utiliza processo do prefat, então as notas não serão enviadas ao WTA."
                                        + " Validar versão da 1400 (se não medicamentos) ou 2300 (se medicamentos) na pcversaobd."
                                        + "Para o processo prefat deve estar na versão 29.0 ou superior.");
                        continue;
                    }
                    try {
                        // A normal return counts as success; any exception counts as failure and
                        // is only logged here.
                        documentFiscalWTA.processarRecibo(numeroRecibo);
                        consolidouSucesso = true;
                        logger.debug(
                                "Notas com recibo " + numeroRecibo
                                        + " foram consolidadas com sucesso no WTA.");
                    } catch (Exception e) {
                        consolidouSucesso = false;
                        logger.error("Erro ao processar o recibo da consolidação do WTA", e);
                    }

                    // A failed consolidation rejects every note of the receipt with the
                    // WTA-unavailable status.
                    if (!consolidouSucesso) {
                        nfeBs.rejeitarNotaPorRecibo(
                                numeroRecibo,
                                TipoSituacaoNfe.SERVICO_CONSOLIDACAO_WTA_INDISPONIVEL.toString()
                        );
                    }
                } catch (Exception e) {
                    // Covers failures of the prefat check or of the rejection call itself, and
                    // attempts the same rejection again.
                    logger.error("Erro ao processar o recibo da consolidação do WTA.", e);
                    nfeBs.rejeitarNotaPorRecibo(
                            numeroRecibo,
                            TipoSituacaoNfe.SERVICO_CONSOLIDACAO_WTA_INDISPONIVEL.toString()
                    );
                }

            }
        }
    }

    /**
     * Requeues each note of the group under the type given by the first character of its
     * movimento, logs the retry for each, then logs the cause once at debug level.
     */
    private void reiniciarNotaPorReciboParaNovoEnvio(Set<Model> listaNotaFiscalPorRecibo, Exception e) {
        for (Model nota : listaNotaFiscalPorRecibo) {
            TipoNf tipoNfNota = TipoNf.get(nota.getStr("movimento").substring(0, 1));
            reiniciarNotaParaNovoEnvio(tipoNfNota, nota.getStr("numTransacao"));
            nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNfNota,
                    "Efetuando nova tentativa de consulta do lote");
        }
        logger.debug("Reiniciar o lote para nova consulta.", e);
    }

    /**
     * Every note in the list is flagged and logged, and then removed; since nothing filters the
     * notes, the whole list is emptied for this cycle.
     */
    private void rejeitarLocalNotasPorFilialFechamentoDiario(ListModel list) {
        // A Set, so a transaction number listed twice still leads to only one removal.
        Set<Long> transacoesARemover = new HashSet<Long>();
        for (Model nota : list) {
            TipoNf tipoNf = TipoNf.get(nota.getInt("movimento"));
            Long numTransacao = nota.getLong("numTransacao");
            logger.error("Nota faturada em horário de fechamento do dia! Numero transacao {}", numTransacao);
            nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Nota faturada em horário de fechamento do dia!");
            nfeBs.registrarErroPorNotaFaturadaFechamentoDiario(tipoNf, numTransacao);
            transacoesARemover.add(numTransacao);
        }

        if (!CollectionUtils.isEmpty(transacoesARemover)) {
            for (Long numeroTransacao : transacoesARemover) {
                removerTransacoesReprovadas(numeroTransacao, list);
            }

        }
    }

    /**
     * Removes only the first entry with the given transaction number.
     */
    private void removerTransacoesReprovadas(Long numeroTransacao, ListModel headers) {
        for (Model model : headers) {
            Long transacao = model.getLong("numTransacao");
            if (transacao.equals(numeroTransacao)) {
                // The break stops iteration right after the removal, so the loop never advances
                // over the changed list.
                headers.remove(model);
                break;
            }
        }
    }

    /**
     * Returns true for every emission type except FSDA, security form and EPEC, including the SVC
     * types themselves.
     */
    private boolean isPermiteEmissaoSVC(String tipoEmissao) {
        boolean nfEmissaoFSDA = tipoEmissao.equals(TipoEmissaoNFe.FSDA.toString());
        boolean nfEmissaoFS = tipoEmissao.equals(TipoEmissaoNFe.FORMULARIO_SEGURANCA.toString());
        boolean nfEmissaoEPEC = tipoEmissao.equals(TipoEmissaoNFe.EPEC.toString());
        return !nfEmissaoFSDA && !nfEmissaoFS && !nfEmissaoEPEC;
    }

    /**
     * Resolves the state's contingency server from configuration, builds its status URI and
     * queries it; true only when that server reports in operation or in deactivation.
     */
    private boolean consultarStatusSVC(Model model) {
        Model tpContingencia = configuracaoBs.obterTipoContingenciaPorEstado(model);

        model.add("servico", TipoServico.NFE.getCodigo());
        // "estado" is replaced with the contingency type so getConsultaStatusUri builds the SVC
        // server's URI instead of the origin's.
        model.add("estado", tpContingencia.getStr("tipocontingencia"));

        model.add("uri", configuracaoBs.getConsultaStatusUri(model));

        // The status query itself is addressed with the contingency server's own sigla, while the
        // URI is carried over from the model.
        Model paramConsulta = paramsConsStatus(tpContingencia.getStr("sigla"),
                model.getStr("ambiente"), model.getStr("filial"));
        paramConsulta.add("uri", model.getStr("uri"));

        Model status = configuracaoBs.consultarStatusNfe(paramConsulta);

        // A "999" code returns false directly, without comparing it to the known statuses.
        if ("999".equals(status.getStr("code"))) {
            return false;
        }
        return TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString().equals(status.getStr("code"))
                || TipoSituacaoNfe.SERVICO_EM_DESATIVACAO.toString().equals(status.getStr("code"));
    }

    /**
     * True for authorized use, late authorization and every kind of denial;
     * processarProtocoloSefaz sends all of these down the same path, so denied notes also get
     * their nfeProc XML saved.
     */
    private boolean isAutorizarDocumento(String cStat) {
        boolean autorizadoUso = TipoSituacaoNfe.AUTORIZADO_USO.toString().equals(cStat);
        boolean autorizadoUsoForaDoPrazo = TipoSituacaoNfe.AUTORIZADO_USO_FORA_PRAZO.toString()
                .equals(cStat);
        boolean usoDenegado = TipoSituacaoNfe.USO_DENEGADO.toString().equals(cStat);
        boolean usoDenegadoDestinatario = TipoSituacaoNfe.NOTA_DENEGADA_DESTINATARIO.toString()
                .equals(cStat);
        boolean usoDenegadoEmitente = TipoSituacaoNfe.NOTA_DENEGADA_EMITENTE.toString()
                .equals(cStat);
        boolean usoDenegadoBloqueadoNaUf = TipoSituacaoNfe.NOTA_DENEGADA_DESTINATARIO_BLOQUEADA_UF
                .toString().equals(cStat);
        return autorizadoUso || autorizadoUsoForaDoPrazo || usoDenegado
                || usoDenegadoDestinatario || usoDenegadoEmitente || usoDenegadoBloqueadoNaUf;
    }

    @SuppressWarnings("unused")
    private boolean isLoteEmProcessamento(String cStat) {
        return TipoSituacaoNfe.LOTE_EM_PROCESSAMENTO.toString().equals(cStat);
    }

    /**
     * LOTE_PROCESSADO is in this list, so a processed lot without protocols is checked note by
     * note.
     */
    private boolean isRetornoSefazDesconhecido(String cStat) {
        // Despite its name, this flag tests LOTE_RECEBIDO, one of the seven statuses that count as
        // known.
        boolean loteProcessadoSemNotas = TipoSituacaoNfe.LOTE_RECEBIDO.toString().equals(cStat);
        boolean loteNaoLocalizado = TipoSituacaoNfe.LOTE_NAO_LOCALIZADO.toString().equals(cStat);
        boolean loteEmProcessamento = TipoSituacaoNfe.LOTE_EM_PROCESSAMENTO.toString()
                .equals(cStat);
        boolean loteProcessado = TipoSituacaoNfe.LOTE_PROCESSADO.toString().equals(cStat);
        boolean servicoEmOperacao = TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString().equals(cStat);
        boolean servicoParadoMoment = TipoSituacaoNfe.SERVICO_PARALISADO_MOMENTANEAMENTE
                .toString().equals(cStat);
        boolean servicoParadoSemPrev = TipoSituacaoNfe.SERVIDO_PARADO_SEM_PREVISAO.toString()
                .equals(cStat);

        // A null cStat equals none of the seven, so it counts as unknown and the notes are
        // rejected.
        return !loteProcessadoSemNotas && !loteNaoLocalizado && !loteEmProcessamento && !loteProcessado
                && !servicoEmOperacao && !servicoParadoMoment && !servicoParadoSemPrev;
    }

    /**
     * Handles a duplicity reply by asking SEFAZ for the key's real situation and copying the
     * result into protNfe, so the caller can re-check whether the note is in fact authorized. It
     * may also try other emission types or adjust the stored numeric code. Any failure leaves
     * protNfe untouched.
     */
    private void processaDuplicidadeNfe(String numeroRecibo, TProtNFe protNfe, Model nota) {
        Long numTransacao = nota.getLong("numTransacao");
        TipoNf tipoNf = TipoNf.get(nota.getInt("movimento"));
        String filial = nota.getStr("codigo");
        // tipoNf and movimento both come from the same field and hold the same value.
        TipoNf movimento = TipoNf.get(nota.getInt("movimento"));
        String chNFe = protNfe.getInfProt().getChNFe();
        TipoAmbiente tipoAmbiente = TipoAmbiente
                .obterPorCodigo(NumberUtilsCustom.toInt(protNfe.getInfProt().getTpAmb()));

        int qtdeNfeDuplicadas = 0;

        // Counts stored notes sharing this key in the same environment and movement; a null result
        // leaves the count at 0.
        Model quantidadeNfe = nfeBs.obterQuantidadeNfeDuplicadasPorChave(chNFe, tipoAmbiente, movimento.toString());

        if (quantidadeNfe != null) {
            qtdeNfeDuplicadas = quantidadeNfe.getInt("quantidade");
        }

        TRetConsSitNFe statusNotaFiscal = null;

        logger.debug("Consultando a nota fiscal com status de duplicidade");
        nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                "Consultando a nota fiscal com status de duplicidade");
        try {
            logger.debug("Consultando a nota fiscal pra ver se já está aprovada");
            // The emission type passed is null, so the lookup takes it from the key.
            statusNotaFiscal = consultaChaveNfe(chNFe, tipoAmbiente, filial, null);
            logger.debug("Status da consulta {} ", statusNotaFiscal.getCStat());
            nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Status da consulta: "
                    + statusNotaFiscal.getCStat() + ": " + statusNotaFiscal.getXMotivo());
            // se ele não encontrar devemos pesquisar com cada tipo de emissão possível
            // para validar se a existencia da nota está em contingencia
            if (statusNotaFiscal.getCStat().equals(TipoSituacaoNfe.NOTA_FISCAL_INEXISTENTE.toString())) {
                // Only on a not-found reply is every emission type tried, since the note may exist
                // under a contingency key.
                logger.debug("Consultando nota fiscal com cada tipo de emissão para validar existencia também em contingência");
                for (TipoEmissaoNFe tipoEmissaoNfe : TipoEmissaoNFe.values()) {
                    logger.debug("Alterando TipoEmissão para: {} ", tipoEmissaoNfe.getCodigo());
                    // Index 34 is the emission-type digit of the 44-digit access key; replacing it
                    // and keeping the first 43 characters drops the old check digit, which the
                    // next line recomputes.
                    String chaveNfe = new StringBuilder(chNFe).replace(34, 35, String.valueOf(tipoEmissaoNfe.getCodigo())).substring(0, 43);
                    chaveNfe = chaveNfe + getDigitoVerificador(chaveNfe);
                    logger.debug("Nova chaveNFe gerada: {} ", chaveNfe);
                    logger.debug("Consultando nova chaveNFe: {} ", chaveNfe);
                    statusNotaFiscal = consultaChaveNfe(chaveNfe, tipoAmbiente, filial, null);
                    logger.debug("Status da nova chaveNFe {} ", statusNotaFiscal.getCStat());
                    // The first emission type whose key is authorized ends the search; if none is,
                    // statusNotaFiscal keeps the last reply.
                    if (isAutorizarDocumento(statusNotaFiscal.getCStat())) {
                        // atualizarStatusParaStatusDeRetorno later reads this "tipoEmissao" key,
                        // so the new emission type is saved with the status.
                        nota.add("tipoEmissao", String.valueOf(tipoEmissaoNfe.getCodigo()));
                        break;
                    }
                }
            } // se retornar que o campo Código numérico não confere com a Chave de Acesso da NFe
            // o sistema deve tratar de forma que padronize este dado na base com o retornado.

            else if (statusNotaFiscal.getCStat().equals(TipoSituacaoNfe.CODIGO_NUMERICO_NFE_DIFERE_CHAVE.toString()) ||
                    statusNotaFiscal.getCStat().equals(TipoSituacaoNfe.CHAVE_DIFEERE_DA_EXISTENTE_BD.toString())) {

                String descricao = statusNotaFiscal.getXMotivo();
                // Both search texts are upper-cased with spaces removed, matching how the motive
                // is normalized below: "NF-E[" and "DIFERENÇANACHAVEDEACESSO[".
                String textoProcura = "NF-e [".toUpperCase().replace(" ", "");
                String textoProcura2 = "diferença na Chave de Acesso [".toUpperCase().replace(" ", "");
                // Normalizing: upper case, drop "CHNFE", colons and spaces, and collapse doubled
                // brackets, so a motive like "NF-e [chNFe: X]" becomes "NF-E[X]".
                String novaDescricao = descricao.toUpperCase()
                        .replace("chNFe".toUpperCase(), "").replace(":", "")
                        .replace(" ", "").replace("[[", "[").replace("]]", "]");

                // Without either marker the motive carries no key to read, so only a log is
                // written.
                if (!novaDescricao.toUpperCase().contains(textoProcura.toUpperCase())
                        && !novaDescricao.toUpperCase().contains(textoProcura2.toUpperCase())) {
                    nfeBs.gerarLogProcessamentoNfe(numTransacao, TipoNf.get(nota.getDou("movimento").intValue()),
                            "Rejeição 539. Sefaz não retornou a chave da nota aprovada.");

                } else {
                    String chave = "";
                    String codigoChave = "";
                    String codigoChaveBanco = "";
                    // Short movement code stored with the numeric code: "S" for exit, "E"
                    // otherwise.
                    String mov = movimento == TipoNf.SAIDA ? "S" : "E";
                    try {
                        // Vamos padronizar o campo no banco com no arquivo para não existir rejeição futuras.
                        // a alteração do campo depende do retorno da descrição do motivo da rejeição ser válida, caso
                        // ao reler a descrição não seja possivel ler o motivo, o sistema não poderá ajustar.
                        chave = novaDescricao.substring(novaDescricao.indexOf("[") + 1, novaDescricao.indexOf("]"));
                        // Characters 35 to 42 of the key are the 8-digit numeric code that follows
                        // the emission-type digit.
                        codigoChave = chave.substring(35, 43);
                        codigoChave = removeNonNumber(codigoChave);// tirando as letras a direita do número caso ocorra
                        // Leading zeros are dropped, e.g. "00012345" becomes "12345", which fails
                        // the length check below and so is never applied.
                        codigoChave = String.valueOf(Long.parseLong(codigoChave));// removendo zeros à esquerda
                        codigoChaveBanco = nfeBs.getCodigoNumericoChave(numTransacao, movimento.toString());

                        // Applied only when the parsed code keeps all 8 digits and differs from
                        // the code stored for the transaction.
                        if (codigoChave.length() == 8 && !codigoChave.equals(codigoChaveBanco)) {
                            logger.debug("Nota com rejeição 539 será ajustada automáticamente {} chave {}", numTransacao, chave);
                            // The status is saved before the code is corrected, while protNfe
                            // still holds SEFAZ's reply.
                            atualizarStatusParaStatusDeRetorno(numeroRecibo, protNfe, nota);
                            nfeBs.gravarCodigoNumericoChave(numTransacao, mov, codigoChave);
                            nfeBs.gerarLogProcessamentoNfe(numTransacao, TipoNf.get(nota.getDou("movimento").intValue()),
                                    "Rejeição 539. O código numérico da chave será ajustado conforme retorno da sefaz, e em seguida a nota será reeviada.");
                            // cStat "0" makes atualizarStatusParaStatusDeRetorno skip its
                            // "Resposta da Sefaz" log when processarProtocoloSefaz calls it
                            // afterwards.
                            protNfe.getInfProt().setCStat("0");
                        }
                    } catch (Exception ex) {
                        // A motive that cannot be parsed (no brackets, short key, non-numeric
                        // code) leaves the stored data unchanged.
                        logger.debug(ex.getMessage());
                    }
                }
            }

            // verifica se há mais de uma NF com a mesma chave no banco de dados
            if (qtdeNfeDuplicadas > 1) {
                // With several local notes sharing the key, protNfe keeps its duplicity reply, so
                // the caller treats the note as rejected.
                logger.debug("Há mais de uma NF com esta chave de acesso no banco de dados");
                nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                        "Há mais de uma NF com esta chave de acesso no banco de dados");
            } else if (isAutorizarDocumento(statusNotaFiscal.getCStat())) {
                nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                        "Nota fiscal autorizada na Sefaz");
                // Both this branch and the next copy the queried protocol; preencherProtNfe makes
                // no change when the reply has no protocol.
                preencherProtNfe(protNfe, statusNotaFiscal);
            } else {
                // atualiza informação do retorno
                preencherProtNfe(protNfe, statusNotaFiscal);
            }
        } catch (Exception ex) {
            // Any failure in the lookups is only logged, so the caller sees the original duplicity
            // status and counts the note as rejected.
            logger.debug("Erro ao consultar o status após duplicidade 204 ", ex);
        }
    }

    /**
     * Copies the protocol of a key-query reply into a receipt-style protocol. A reply without a
     * protocol or protocol info leaves the target untouched, so callers keep whatever cStat it had
     * before.
     */
    public synchronized void preencherProtNfe(TProtNFe tProtNFe, TRetConsSitNFe statusNotaFiscal) {
        if (statusNotaFiscal == null || statusNotaFiscal.getProtNFe() == null
                || statusNotaFiscal.getProtNFe().getInfProt() == null)
            return;
        // A new InfProt replaces the old one, so only the fields copied below survive and any
        // other field of the previous info is lost.
        tProtNFe.setInfProt(new InfProt());
        tProtNFe.setVersao(statusNotaFiscal.getProtNFe().getVersao());
        tProtNFe.getInfProt().setCStat(statusNotaFiscal.getProtNFe().getInfProt().getCStat());
        tProtNFe.getInfProt().setXMotivo(statusNotaFiscal.getProtNFe().getInfProt().getXMotivo());
        tProtNFe.getInfProt().setTpAmb(statusNotaFiscal.getProtNFe().getInfProt().getTpAmb());
        logger.debug(
                "EBD Data antes da consulta de protnfe" + statusNotaFiscal.getProtNFe().getInfProt()
                .getDhRecbto()
                .toString());
        // The receipt timestamp is converted to its string form, which
        // atualizarStatusParaStatusDeRetorno later parses with PATTERN_DATA_HORA.
        tProtNFe.getInfProt()
        .setDhRecbto(statusNotaFiscal.getProtNFe().getInfProt().getDhRecbto().toString());
        logger.debug(
                "EBD Data depois da consulta de protnfe" + tProtNFe.getInfProt().getDhRecbto());
        tProtNFe.getInfProt().setChNFe(statusNotaFiscal.getProtNFe().getInfProt().getChNFe());
        tProtNFe.getInfProt().setVerAplic(statusNotaFiscal.getProtNFe().getInfProt().getVerAplic());
        tProtNFe.getInfProt().setNProt(statusNotaFiscal.getProtNFe().getInfProt().getNProt());
        tProtNFe.getInfProt().setId(statusNotaFiscal.getProtNFe().getInfProt().getId());
        tProtNFe.getInfProt().setDigVal(statusNotaFiscal.getProtNFe().getInfProt().getDigVal());
        return;
    }

    /**
     * Builds the receipt groups used by consultarLote; HashMap iteration means receipts are
     * processed in no fixed order.
     */
    private Map<String, Set<Model>> criarMapaAgrupadoPorRecibo(ListModel listModel) {
        Map<String, Set<Model>> mapaAgrupadoPorRecibo = new HashMap<String, Set<Model>>();
        Set<Model> listaRecibo = new HashSet<Model>();
        for (Model nota : listModel) {
            String reciboNfe = nota.getStr("recibonfe");
            String tipoemissao = nota.getStr("tipoemissao");
            // Plain concatenation of receipt and emission type, with no separator.
            String chave = reciboNfe + tipoemissao;
            // Notes are kept in a HashSet, so notes that Model.equals treats as equal collapse
            // into one entry.
            if (mapaAgrupadoPorRecibo.containsKey(chave)) {
                listaRecibo = mapaAgrupadoPorRecibo.get(chave);
                listaRecibo.add(nota);
            } else {
                listaRecibo = new HashSet<Model>();
                listaRecibo.add(nota);
                mapaAgrupadoPorRecibo.put(chave, listaRecibo);
            }
        }
        logger.debug("Mapa agrupado por recibo para consulta:");
        return mapaAgrupadoPorRecibo;
    }

    /**
     * Status-query parameters for a UF; the branch goes under "codigoFilial" here, while the SVC
     * model built in consultarLote uses "filial".
     */
    Model paramsConsStatus(String siglaUf, String ambiente, String filial) {
        Model paramConsulta = Models.newModel();
        paramConsulta.add("servico", TipoServico.NFE.getCodigo());
        paramConsulta.add("ambiente", ambiente);
        paramConsulta.add("estado", siglaUf);
        paramConsulta.add("codigoFilial", filial);
        return paramConsulta;
    }

    /**
     * Moves a group from SVC contingency back to normal emission: the branch's contingency flag is
     * cleared, then each note is re-prepared with its receipt, lot and number, requeued and reset
     * to NORMAL emission. A failure on one note only writes a log and the loop goes on.
     */
    public void prepararContingenciaParaAmbienteNormal(String ambiente, String codFilial,
            String recibo, String uf, Set<Model> listaNotaFiscalPorRecibo) {

        // The flag is cleared for the whole branch before any note is touched, so it changes even
        // if every note below fails.
        configuracaoBs.setServidorNFeEmContingencia(codFilial, false);

        for (Model nota : listaNotaFiscalPorRecibo) {
            try {
                TipoNf tipoNf = TipoNf.get(nota.getStr("movimento").substring(0, 1));
                // Carries the note's key, series, receipt, lot, number and transaction, so the
                // nfeBs call has what it needs for this note's key.
                nfeBs.prepararParaEnvioInutilizando(nota.getStr("chavenfe"), nota.getStr("serie"),
                        recibo, nota.getStr("numlotenfe"), nota.getStr("numnota"),
                        nota.getStr("numTransacao"), tipoNf);
                nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNf,
                        "NF enviada em contingência, mas ao consultar o status ele não mais está ativo");
                nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNf,
                        "Servidor alterado para ambiente normal, as notas dos lotes serão reenviadas.");
                reiniciarNotaParaNovoEnvio(tipoNf, nota.getStr("numTransacao"));
                // Clears the contingency data only after the requeue, so the note is resent with a
                // normal key; the reverse switch has no such step.
                reiniciarStatusContigencia(nota.getStr("numTransacao"),
                        nota.getStr("movimento").substring(0, 1));
            } catch (Exception e) {
                // The failure log resolves the type from the whole movimento string, not its first
                // character.
                nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"),
                        TipoNf.get(nota.getStr("movimento")),
                        "Não foi possível consultar o status, verifique a url de consulta de status.");
            }
        }
    }

    /**
     * Moves a group from normal emission to SVC contingency; nothing at all happens unless
     * automatic SVC contingency is enabled, and the caller skips the retry either way.
     */
    public void prepararAmbienteNormalParaContigencia(String ambiente, String codFilial,
            String recibo, String uf, Set<Model> listaNotaFiscalPorRecibo) {
        if (configuracaoBs.envioAutomaticoContingenciaSvcAtivo()) {
            // The branch is marked as in contingency before its notes are requeued, so the resend
            // goes through SVC.
            configuracaoBs.setServidorNFeEmContingencia(codFilial, true);
            for (Model nota : listaNotaFiscalPorRecibo) {
                try {
                    TipoNf tipoNf = TipoNf.get(nota.getStr("movimento").substring(0, 1));
                    nfeBs.prepararParaEnvioInutilizando(nota.getStr("chavenfe"),
                            nota.getStr("serie"), recibo, nota.getStr("numlotenfe"),
                            nota.getStr("numnota"), nota.getStr("numTransacao"), tipoNf);
                    nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNf,
                            "NF enviada em ambiente normal, mas ao consultar o status ele não mais está ativo");
                    nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"), tipoNf,
                            "Servidor alterado para contingência, as notas dos lotes serão reenviadas");
                    // Unlike the reverse switch, the emission data is not reset here, so the note
                    // keeps its current key fields.
                    reiniciarNotaParaNovoEnvio(tipoNf, nota.getStr("numTransacao"));
                } catch (Exception e) {
                    nfeBs.gerarLogProcessamentoNfe(nota.getLong("numTransacao"),
                            TipoNf.get(nota.getStr("movimento")),
                            "Não foi possível consultar o status, verifique a url de consulta de status.");
                }
            }
        }
    }

    /**
     * Public wrapper that turns the environment enum into its numeric code as text before the key
     * query.
     */
    public TRetConsSitNFe consultaChaveNfe(String chaveNFe, TipoAmbiente tipoAmbiente, String filial, TipoEmissaoNFe tipoEmissao) {
        return consultarNotaPorChave(chaveNFe, Integer.toString(tipoAmbiente.getCodigo()), filial, tipoEmissao);
    }

    /**
     * Both the UF and, when no type is given, the emission type come from the access key, so only
     * the environment and branch come from outside.
     */
    private TRetConsSitNFe consultarNotaPorChave(String chNFe, String ambiente, String filial, TipoEmissaoNFe tipoEmissaoNfe) {
        logger.debug("Chave da transação do arquvio xml a ser gerado: {}", chNFe);
        TipoEmissaoNFe tipoEmissao = tipoEmissaoNfe;
        if (ValidatorUtils.isNull(tipoEmissao)) {
            tipoEmissao = TipoEmissaoNFe.porCodigo(getTipoEmissao(chNFe));
        }
        return consultaChave.consultar(chNFe, ambiente, getTuf(chNFe), filial, tipoEmissao);
    }

    /**
     * True for both duplicity statuses, the plain one and the one with a differing key.
     */
    private boolean isDuplicidadeNfe(String cStat) {
        return TipoSituacaoNfe.DUPLICIDADE.toString().equals(cStat)
                || TipoSituacaoNfe.DUPLICIDATE_NFE_DIFERENCA_CHAVE.toString().equals(cStat);
    }

    /**
     * True only when the reply lists at least one protocol; a null list counts as empty.
     */
    private boolean temGrupoDeNotas(TRetConsReciNFe retornoRecibo) {
        return !CollectionUtils.isEmpty(retornoRecibo.getProtNFe());
    }

    private ListModel getNotasAguardandoRetorno(String numeroRecibo) {
        return nfeBs.buscarNotasAguardandoRetorno(numeroRecibo);
    }

    /**
     * True only for an exit note that is approved or denied and whose transaction belongs to the
     * prefat flow.
     */
    public boolean isConsolidarNota(TipoNf tipoNota, String situacaoNfe, long transacao) {
        return TipoNf.SAIDA.equals(tipoNota)
                && (StatusSefazUtils.nfeAprovada(situacaoNfe)
                        || StatusSefazUtils.nfeDenegada(situacaoNfe))
                && nfeBs.isPrefat(transacao);
    }

    /**
     * Records SEFAZ's verdict for one note: logs the reply and the handling server, parses the
     * receipt time for approved notes, updates condition-14 orders, saves the sending status and,
     * under central invoicing, publishes the note to the message queue. Species is "NF" for
     * approved notes and "NE" for all others, denied ones included.
     */
    @SuppressWarnings("deprecation")
    public void atualizarStatusParaStatusDeRetorno(String numeroRecibo, TProtNFe tProtNFe,
            Model nota) {
        TProtNFe.InfProt infProt = tProtNFe.getInfProt();
        Long numTransacao = nota.getLong("numTransacao");
        // Read under the key "tipoEmissao", which processaDuplicidadeNfe sets when it finds the
        // note authorized under another emission type.
        String tipoEmissao = nota.getStr("tipoEmissao");
        String nProt = infProt.getNProt();
        String numLote = nota.getStr("numlotenfe");
        String chNFe = infProt.getChNFe();
        // The stored movement is a double, so it is floored before the lookup, e.g. 1.0 gives 1.
        TipoNf tipoNf = TipoNf.get((int) Math.floor(nota.getDou("movimento")));
        String cStat = infProt.getCStat();
        boolean notaAprovada = StatusSefazUtils.nfeAprovada(cStat);
        String especie = notaAprovada ? "NF" : "NE";

        // "0" is the marker processaDuplicidadeNfe leaves after adjusting the numeric code, so no
        // SEFAZ answer is logged for it.
        if (!"0".equals(cStat)) {
            nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                    "Resposta da Sefaz: " + cStat + " - " + infProt.getXMotivo());
        }

        nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                "Processado pelo servidor de ip: " + configuracaoBs
                        .meuIp());


        String dhRecbto = infProt.getDhRecbto();

        Date dt = null;

        try {
            // Only approved notes get a date; for the others dt stays null and a ParseException
            // never arises.
            if (notaAprovada) {
                // The timestamp must match PATTERN_DATA_HORA; otherwise the ParseException is
                // rethrown unchecked and the caller's per-note handler requeues the note.
                dt = new SimpleDateFormat(PATTERN_DATA_HORA).parse(dhRecbto);
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        Double condvenda = nota.getDou("condvenda");
        // Orders with sale condition 14 also get their situation updated with the raw cStat.
        if (condvenda == 14) {
            nota.add("situacaonfe", cStat);
            nfeBs.atualizarSituacaoPedidoTv14(nota);
        }
        nfeBs.salvarStatusEnvio(tipoNf, numeroRecibo, nProt, numLote, numTransacao, cStat, chNFe,
                especie, dt, null, null, tipoEmissao, null);

        if (nfeBs.utilizaCentralDeFaturamento()) {
            // Publishing happens on another thread, so this call returns before the note reaches
            // the queue.
            escreverNotaFilaMensageria(numTransacao, tipoNf);
        }
    }

    /**
     * Starts one unjoined thread per note; a failure while publishing only surfaces inside that
     * thread and never reaches consultarLote.
     */
    private void escreverNotaFilaMensageria(long numTransacao, TipoNf tipoNf) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.debug("ActiveMQ: Escrevendo nota {} na fila {}", numTransacao,
                        Events.PROCESSAMENTO_NOTA.name());
                publisherQueue.publicarNotaFiscal(numTransacao, tipoNf);
                logger.debug("ActiveMQ: Finalizado escrita da nota {} na fila {}", numTransacao,
                        Events.PROCESSAMENTO_NOTA.name());
            }
        });
        thread.start();
    }

    private String getXmlString(JAXBElement<?> enviNFe) {
        StringResult result = new StringResult();
        try {
            Marshaller marshaller = this.context.createMarshaller();
            // No indentation and fragment mode mean the output has no XML declaration, which the
            // request wrapping below relies on.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            // Writes into a StringResult, whose toString returns the text produced.
            marshaller.marshal(enviNFe, result);
            return result.toString();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts the raw SEFAZ reply into a receipt-result object; the cast assumes the root element
     * maps to TRetConsReciNFe.
     */
    private TRetConsReciNFe getXmlElement(String resultadoEnvio) {
        // remove a tag de resultado e os namespaces inválidos antes da conversão
        resultadoEnvio = XmlUtils.remove2ResultNfeTag(resultadoEnvio);
        // The namespaces are stripped so the text matches what the JAXB bindings expect.
        resultadoEnvio = removerNamespacesInvalidos(resultadoEnvio);

        logger.debug("Depois da conversao: " + resultadoEnvio);
        try {
            return ((JAXBElement<TRetConsReciNFe>) this.context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Unmarshals a signed NF-e read from disk; unlike getXmlElement it strips only the result tag
     * and keeps the namespaces.
     */
    private TNFe getXmlNfeElement(String resultadoEnvio) {
        resultadoEnvio = XmlUtils.remove2ResultNfeTag(resultadoEnvio);
        try {
            return ((JAXBElement<TNFe>) this.context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a receipt query, wraps it in the message tag with the service's header namespace,
     * sends it through sefazRequest and turns the reply back into an object. The clean-up steps
     * between sending and unmarshalling must stay in this order, and the header is dropped before
     * parsing.
     */
    public TRetConsReciNFe consultarRecibo(String numeroRecibo, String tipoEmissao, TUf estado,
            String ambiente, String filial) {
        // The emission-type code decides, in getSsi, whether the query goes to the UF's own server
        // or to its SVC server.
        TipoEmissaoNFe tpEmissao = TipoEmissaoNFe.porCodigo(tipoEmissao);
        SefazServiceInformation ssi = getSsi(tpEmissao, estado, ambiente, filial);
        TConsReciNFe csn = new TConsReciNFe();
        csn.setNRec(numeroRecibo);
        csn.setTpAmb(ambiente);
        // The schema version comes from the service information, so the query matches the endpoint
        // being called.
        csn.setVersao(ssi.getVersao());
        String baos = getXmlString(this.factory.createConsReciNFe(csn));

        // Namespaces are stripped before the message tag is added, so only the header namespace
        // supplied by ssi remains.
        String result = getFinalResult(insertNfeDadosMsgTag(removerNamespacesInvalidos(baos.toString()), ssi.getHeaderXmlns()), ssi);
        // Namespace correction comes before the generic reply handling, and the XML header is
        // removed last, right before unmarshalling.
        result = corrigirNamespaceNfeRecibo(result);
        result = realizarTratamentoRetornoNfe(result);
        result = removeXmlHeader(result);
        logger.debug("Antes da conversao: " + result);
        TRetConsReciNFe retorno = getXmlElement(result);
        return retorno;
    }

    /**
     * Applies one protocol to its note. Authorized or denied notes are saved in full; duplicity is
     * re-checked against SEFAZ; a due-date rejection is corrected and requeued; any other
     * rejection is recorded, with the failing product when the motive names an item. Every branch
     * except the due-date one ends by saving the status.
     */
    private void processarProtocoloSefaz(String numeroRecibo, TProtNFe protNfe, Model nota,
            TipoNf movimento) {

        String chaveNotaConsultada = removeNonNumber(nota.getStr("chavenfe"));
        Long numTransacao = nota.getLong("numTransacao");
        String status = protNfe.getInfProt().getCStat();
        String descricao = protNfe.getInfProt().getXMotivo();

        if (isAutorizarDocumento(status)) {
            // Approved and rejected keys are counted through TotalNfe; the due-date branch counts
            // neither.
            TotalNfe.adicionarNotaAprovada(chaveNotaConsultada);
            // Saving the XML also returns the nfeProc whose installments and observation message
            // are handled next.
            TNfeProc procNfe = salvarXmlAutorizado(numTransacao, protNfe,
                    nota.getDate("dtemissao"), nota.getStr("codigo"));
            // Installments are inserted on a background thread, so they may still be running when
            // this method returns.
            consolidarDuplicatas(procNfe, numTransacao, chaveNotaConsultada, movimento);
            salvarAutorizadosXML(nota);
            atualizarStatusParaStatusDeRetorno(numeroRecibo, protNfe, nota);
            montarMensagemPremiada(procNfe, numTransacao);
        } else if (isDuplicidadeNfe(status)) {
            processaDuplicidadeNfe(numeroRecibo, protNfe, nota);
            // processaDuplicidadeNfe may have replaced the protocol, so its cStat is read again
            // rather than reusing status.
            if (isAutorizarDocumento(protNfe.getInfProt().getCStat())) {
                TotalNfe.adicionarNotaAprovada(chaveNotaConsultada);
                TNfeProc procNfe = salvarXmlAutorizado(numTransacao, protNfe,
                        nota.getDate("dtemissao"), nota.getStr("codigo"));
                consolidarDuplicatas(procNfe, numTransacao, chaveNotaConsultada, movimento);
                montarMensagemPremiada(procNfe, numTransacao);
            } else {
                TotalNfe.adicionarNotaReprovada(chaveNotaConsultada);
            }

            // The status is saved whatever the duplicity check found, with the protocol as it now
            // stands.
            atualizarStatusParaStatusDeRetorno(numeroRecibo, protNfe, nota);
        } else if (TipoSituacaoNfe.DATA_VENCIMENTO_PARCELA_NAO_INFORMADA_OU_MENOR_QUE_DATA_AUTORIZACAO
                .toString().equals(status)) {
            nfeBs.gerarLogProcessamentoNfe(numTransacao, TipoNf.get(nota.getDou("movimento").intValue()), "A Sefaz retornou rejeição 898/900. Nota será ajustada e reabilitada");
            // Only a successful adjustment requeues the note; otherwise the note keeps its current
            // status and only a log is added.
            boolean dataVencimentoDuplicataAtualizada = nfeBs.atualizarDataVencimentoDuplicata(numTransacao, movimento);
            if (dataVencimentoDuplicataAtualizada) {
                reiniciarNotaParaNovoEnvio(movimento, nota.getStr("numTransacao"));
            } else {
                nfeBs.gerarLogProcessamentoNfe(numTransacao, TipoNf.get(nota.getDou("movimento").intValue()), "Não foi possível ajustar data de vencimento de parcela da nota.");
            }
        } else {
            // desta forma passou a ser possivel adicionar o código do produto do erro
            // desde que o [nitem] esteja corpo da descrição
            if (!descricao.toUpperCase().contains("[NITEM:")) {
                // A rejection whose motive names no item is counted and recorded before its status
                // is saved.
                TotalNfe.adicionarNotaReprovada(chaveNotaConsultada);
                // trata rejeições específicas, como a 778, registrando o erro local
                // apenas para o produto que estiver com erro
                tratarRejeicoesEspecificas(chaveNotaConsultada, numTransacao, status, descricao);
                atualizarStatusParaStatusDeRetorno(numeroRecibo, protNfe, nota);
            } else {
                // The item variant counts the rejection and saves the status itself.
                addCodProdItemXmlRejeitado(numeroRecibo, protNfe, nota, chaveNotaConsultada, numTransacao, status, descricao);
            }
        }
    }

    /**
     * Maps an item-level rejection to the product it names: the signed XML is read, the item
     * number is taken from the motive, and each item with that number gets a local error with the
     * status as code. The count and the status save sit inside the same try, so a failure to read
     * or parse skips both and only logs.
     */
    private void addCodProdItemXmlRejeitado(String numeroRecibo, TProtNFe protNfe, Model nota,
            String chaveNotaConsultada, Long numTransacao, String status, String descricao) {
        try {
            String chaveNota = protNfe.getInfProt().getChNFe();
            TNFe tnFe = getXmlAssinado(chaveNota);
            String nItem = encontraMatcherNItem(descricao);
            if (ValidatorUtils.notNull(nItem)) {
                for (InfNFe.Det det : tnFe.getInfNFe().getDet()) {
                    if (det.getNItem().equals(nItem)) {
                        logger.debug("NITEM: " + nItem);
                        // The local error carries the note's movement as a number, the status as
                        // its code and the item's product code.
                        nfeBs.adicionarItemErroLocal(numTransacao, nota.getLong("movimento"),
                                Long.parseLong(status), Long.parseLong(det.getProd().getCProd()));
                    }
                }
            }
            // Counted and saved even when no item matched or no item number was found in the
            // motive.
            TotalNfe.adicionarNotaReprovada(chaveNotaConsultada);
            atualizarStatusParaStatusDeRetorno(numeroRecibo, protNfe, nota);
        } catch (Exception e) {
            logger.error(
                    "Não foi possível obter Código do Produto no xml com rejeição {} transação {}",
                    status, numTransacao);
        }
    }

    /**
     * Extracts an item number from the rejection motive, or returns null when the motive has no
     * "NITEM:" token.
     */
    private String encontraMatcherNItem(String descricao) {
        // Matches, in any case, a run of non-space characters that holds "NITEM:" with at least
        // one character before it.
        Pattern p = Pattern.compile("(\\S+NITEM:\\S+)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(descricao);
        String nItem = null;
        if (m.find()) {
            String theGroup = m.group(1);
            // The offsets 7 and length-1 skip a one-character prefix plus "NITEM:" and the closing
            // character, e.g. the token "[nItem:12]" yields "12".
            nItem = StringUtilsCustom.substring(theGroup, 7, theGroup.length() - 1);
        }
        return nItem;
    }

    /**
     * Records a local product error for an NCM rejection (status 778) by finding the offending
     * item in the signed XML; other statuses only read the file. Any failure, including a missing
     * file, is swallowed so the note's processing goes on.
     */
    public void tratarRejeicoesEspecificas(String chave, Long numTransacao, String status, String descricao) {
        try {
            File xmlAssinado = obterXmlAssinado(chave);
            TNFe tnfe = getXmlNfeElement(FileUtil.readAsString(xmlAssinado));
            // The movement type comes from the signed XML's tpNF, not from the note model.
            TipoNf tipoNf = TipoNf.get(tnfe.getInfNFe().getIde().getTpNF());
            if (STATUS_NCM_INVALIDO.equals(status)) {
                String sequencia = "";
                try {
                    // Reads from seven characters past the first "[" up to the first "]", e.g.
                    // "[nItem:007]" gives "007".
                    sequencia = descricao.substring(descricao.indexOf("[") + 7, descricao.indexOf("]"));
                    sequencia = removeNonNumber(sequencia);// tirando as letras a direita do número
                    // caso ocorra
                    sequencia = String.valueOf(Long.parseLong(sequencia));
                } catch (Exception ex) {
                    // Any parse failure falls back to "0", which matches an item only if one is
                    // numbered "0".
                    sequencia = "0";
                }
                InfNFe.Det detalhe = obterDetalhamento(tnfe, sequencia);
                // With no matching item, nothing is recorded.
                if (detalhe != null) {
                    String codprod = detalhe.getProd().getCProd();
                    nfeBs.adicionarErroLocal(tipoNf, numTransacao, Integer.parseInt(STATUS_NCM_INVALIDO), Long.valueOf(codprod));
                }
            }
        } catch(Exception e) {
            // falhas neste tratamento não interrompem o processamento da nota
        }
        
    }

    /**
     * Returns the first item whose nItem equals the sequence text exactly, or null when none does.
     */
    private InfNFe.Det obterDetalhamento(TNFe nfe, String sequencia) {
        for (InfNFe.Det detalhamento : nfe.getInfNFe().getDet()) {
            if (detalhamento.getNItem().equals(sequencia)) {
                return detalhamento;
            }
        }
        return null;
    }
    
    /**
     * Finds the signed XML of a key under <default folder>/<emitter CNPJ>/NFe/assinados/ and
     * returns it only if it exists; callers must handle null.
     */
    public synchronized File obterXmlAssinado(String chaveNota) {
        logger.debug("Obtendo o arquivo assinado para gerar distribuição");
        String filename = DocFiscalUtils.obterPadraoNomeXml(TipoServico.NFE, chaveNota);

        String diretorio = configuracaoBs.getPastaPadrao() + "/" + getCnpj(chaveNota) + "/NFe/assinados/";
      
        // The escaped Path is built only for the log line below; the lookup uses the plain folder
        // string.
        Path dir = Paths.get(StringEscapeUtils.escapeJava(diretorio) + "/" + filename);

        logger.debug("Diretório: {}", dir.toFile().getAbsolutePath());

        File assinado = new File(diretorio, filename);

        try {
            if (assinado.exists()) {
                return assinado;
            } else {
                logger.warn("O arquivo assinado \"" + assinado + "\" não foi encontrado.");
                return null;
            }
        } catch (Exception ex) {
            logger.error("Erro ao ler arquivo assinado \"" + assinado + "\".", ex);
            return null;
        }
    }

    /**
     * Turns a protocol into a distribution nfeProc: reads the signed note, stores its emission
     * hour and minute, sets the signature digest from the protocol, marshals the pair, then saves
     * it to the database in the background and to disk in place. A null protocol returns null
     * before anything is written.
     */
    public synchronized TNfeProc salvarXmlAutorizado(Long numTransacao, TProtNFe protNfe,
            Date dataEmissao, String codigoFilial) {
        if (protNfe == null) {
            logger.debug("A nota fiscal de transação {} não teve retorno de protocolo.",
                    numTransacao);
            return null;
        }

        String chaveNota = protNfe.getInfProt().getChNFe();
        // May be null when the signed file is missing or unreadable, and the next step reads it
        // directly.
        TNFe tnFe = getXmlAssinado(chaveNota);

        logger.debug("Iniciou salvar hora no banco");
        // With dhEmi in the form yyyy-MM-ddTHH:mm:ss..., characters 11-12 are the hour and 14-15
        // the minute.
        salvarHoraNoBanco(tnFe.getInfNFe().getIde().getDhEmi().substring(11, 13),
                tnFe.getInfNFe().getIde().getDhEmi().substring(14, 16), numTransacao,
                tnFe.getInfNFe().getIde().getTpNF());
        logger.debug("Finalizou salvar hora no banco");

        TNfeProc proc = new TNfeProc();
        // The reference digest is replaced with the protocol's digVal, so the saved XML carries
        // the digest value SEFAZ returned.
        tnFe.getSignature().getSignedInfo().getReference()
        .setDigestValue(protNfe.getInfProt().getDigVal());
        proc.setNFe(tnFe);
        proc.setProtNFe(protNfe);
        proc.setVersao(protNfe.getVersao());

        // nfeProc is not a root element of the generated classes, so it is wrapped in a
        // JAXBElement under the NF-e namespace by hand.
        String procXml = getXmlString(new JAXBElement<TNfeProc>(
                new QName("http://www.portalfiscal.inf.br/nfe", "nfeProc"), TNfeProc.class, proc));

        // Clean-up order: invalid characters, then invalid namespaces, then the signature and NF-e
        // namespaces are put back, and the XML header is added last.
        procXml = XmlUtils.removeInvalidCharacters(procXml);
        procXml = removerNamespacesInvalidos(procXml);
        procXml = insertNamespaceAssinatura(procXml);
        procXml = insertNamespaceNfeTag(procXml);
        procXml = addXmlHeader(procXml);
        String filename = DocFiscalUtils.obterPadraoNomeXml(TipoServico.NFE, chaveNota);

        logger.debug("Gerando arquivo de distribuição no banco de dados");
        // Runs on its own thread and does not wait, while the disk save below runs before the
        // method returns.
        salvarXmlNoBanco(chaveNota, procXml, numTransacao);

        logger.debug("Gerando arquivo de distribuição no disco");
        salvarXmlNoDisco(chaveNota, filename, procXml, dataEmissao, codigoFilial);

        return proc;
    }

    /**
     * Reads and unmarshals the signed NF-e of a key; returns null when the file is missing or
     * cannot be read.
     */
    private TNFe getXmlAssinado(String chaveNota) {
        File xmlAssinado = obterXmlAssinado(chaveNota);

        if (xmlAssinado == null) {
            return null;
        }

        // The empty TNFe is always replaced or discarded; the method returns the parsed note or
        // null.
        TNFe tnFe = new TNFe();
        try {
            tnFe = getXmlNfeElement(FileUtil.readAsString(xmlAssinado));
            return tnFe;
        } catch (IOException e) {
            logger.error("Erro ao ler arquivo assinado \"" + xmlAssinado + "\".", e);
            return null;
        }
    }

    /**
     * Stores the emission hour and minute: tpNF "0" goes to the entry table, "1" to the exit
     * table, and any other value is ignored. Failures are only logged.
     */
    private void salvarHoraNoBanco(String hora, String minuto, Long numTransacao, String tpNF) {
        try {
            if (tpNF.equals("0")) {
                Model model = new Model();
                model.add("horalanc", hora);
                model.add("minutolanc", minuto);
                model.add("numtransacao", numTransacao);
                nfeBs.salvarHoraEntrada(model);
            } else if (tpNF.equals("1")) {
                Model model = new Model();
                model.add("horalanc", hora);
                model.add("minutolanc", minuto);
                model.add("numtransacao", numTransacao);
                nfeBs.SalvarHoraSaida(model);
            }
        } catch (Exception e) {
            logger.error("Erro ao salvar hora no banco", e);
        }
    }

    private void salvarAutorizadosXML(Model autxml) {
        try {
            // The whole note model is passed on; a failure only logs and does not stop the
            // authorized path.
            nfeBs.nfeautorizarxml(autxml);
            logger.debug("Lista de autorizados a serem inseridas");
        } catch (Exception e) {
            logger.error("Não foi possivel inserir autorizados: {}", e);
        }
    }

    /**
     * A null nfeProc, as salvarXmlAutorizado returns without a protocol, means there is nothing to
     * insert; otherwise the insert runs on a new unjoined thread.
     */
    private void consolidarDuplicatas(TNfeProc proc, Long numTransacao, String chaveNotaConsultada,
            TipoNf movimento) {
        if (proc == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                inserirDuplicatas(proc, numTransacao, movimento);
            }
        }).start();
    }

    /**
     * Synchronized on the instance, so installment threads started for several notes of one cycle
     * run one at a time.
     */
    private synchronized void inserirDuplicatas(TNfeProc proc, Long numTransacao,
            TipoNf movimento) {
        try {
            if (ValidatorUtils.notNull(proc.getNFe().getInfNFe().getCobr())
                    && !CollectionUtils.isEmpty(proc.getNFe().getInfNFe().getCobr().getDup())) {
                List<InfNFe.Cobr.Dup> duplicatas =
                        Collections.synchronizedList(proc.getNFe().getInfNFe().getCobr().getDup());
                Iterator<InfNFe.Cobr.Dup> itDup = duplicatas.iterator();
                while (itDup.hasNext()) {
                    InfNFe.Cobr.Dup dup = itDup.next();
                    String nDup = dup.getNDup();
                    String tipoMovimento = movimento.toString();
                    String duplicata = proc.getNFe().getInfNFe().getIde().getNNF();
                    // The installment number is trimmed and parsed, dropping leading zeros, e.g.
                    // "001" gives "1", which is also the key used to check for earlier inserts.
                    String numPrest = Integer.toString(NumberUtilsCustom.toInt(nDup.trim()));
                    ListModel duplicatadasJaConsolidadas = nfeBs.buscarDuplicatasConsolidadas(numTransacao, numPrest, tipoMovimento);
                    // Installments already consolidated for this transaction, number and movement
                    // are skipped, so a repeated query inserts no duplicates.
                    if (CollectionUtils.isEmpty(duplicatadasJaConsolidadas)) {
                        Model dupModel = Models.newModel();
                        logger.debug("Lista de duplicatas a serem inseridas");
                        // The note number (nNF) becomes the installment's document number.
                        dupModel.add("ndup", NumberUtilsCustom.toInt(duplicata.trim()));
                        dupModel.add("prest", numPrest);
                        // Due dates are parsed as yyyy-MM-dd and amounts as doubles; one bad value
                        // ends the loop, leaving the remaining installments uninserted.
                        dupModel.add("dvenc",
                                new SimpleDateFormat("yyyy-MM-dd").parse(dup.getDVenc()));
                        dupModel.add("vdup", Double.parseDouble(dup.getVDup()));
                        dupModel.add("movimento", tipoMovimento);
                        dupModel.add("numtransacao", numTransacao);
                        logger.debug(dupModel.toString());
                        nfeBs.inserirDuplicata(dupModel);
                    }

                }
            }
        } catch (Exception e) {
            logger.error("Não foi possivel inserir duplicatas: {}", e);
        }
    }

    /**
     * Writes the distribution XML under <default folder>/<emitter CNPJ>/NFe/distribuicao/, adding
     * a folder named after the emission date when the branch is configured for custom folders.
     */
    private void salvarXmlNoDisco(String chave, String filename, String procXml, Date dataEmissao,
            String codigoFilial) {
        boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);

        StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
        diretorio.append("/").append(getCnpj(chave)).append("/NFe/distribuicao/");

        if (gravarDiretorioPersonalizado) {
            String nomePastaPersonalizada = null;
            try {
                // The folder name is derived from the emission date by DateUtils; a parse error is
                // only logged.
                nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
            } catch (ParseException e) {
                logger.error(
                        "Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
            }

            diretorio.append("/").append(nomePastaPersonalizada).append("/");
        }

        FileUtil.writeAsString(new File(new File(diretorio.toString()), filename), procXml);
    }

    /**
     * Saves the distribution XML with the note's data found by key and transaction.
     */
    private void salvarXmlNoBanco(String chave, String procXml, Long numTransacao) {
        /* O processo é executado em outra thread para não pausar
         * o processamento da consulta.
         */

        new Thread() {

            @Override
            public void run() {
                String movimento = null;
                try {
                    Model model = nfeBs.buscarDadosPorChaveNfe(chave, numTransacao);
                    // The lookup returns the transaction under "numtransvenda", while salvarXml
                    // expects "numTransacao".
                    model.replaceKey("numtransvenda", "numTransacao");
                    model.add("xmlnfe", procXml);
                    movimento = model.getStr("movimento");
                    nfeBs.salvarXml(model);
                } catch (Exception e) {
                    // movimento is set only after the lookup succeeds, so a failure before that
                    // logs with a type resolved from null.
                    nfeBs.gerarLogProcessamentoNfe(numTransacao, TipoNf.get(movimento), "Ocorreu um erro ao gravar arquivo de distribuição no bando de dados: " + e.getLocalizedMessage());
                    logger.error("Erro ao salvar xml no banco: {}", e);
                }
            }
        }.start();

    }

    private String getFinalResult(String xml, SefazServiceInformation ss) {
        StringResult result = new StringResult();
        // sefazRequest sends the wrapped XML to the service described by ss and writes the reply
        // into result.
        this.sefazRequest.execute(ss, xml, result);
        return result.toString();
    }

    /**
     * Picks the receipt-result service: SVC emission types use the contingency server configured
     * for the UF, all others use the UF's own server; the URI, the UF's IBGE code, the branch and
     * the contingency flag go into the returned object.
     */
    private SefazServiceInformation getSsi(TipoEmissaoNFe tipoEmissao, TUf uf, String ambiente,
            String filial) {
        String retAutorizacaoUri = "";

        boolean emContingenciaSVC = (tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_AN)
                || tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_RS)
                || tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_SP));

        if (emContingenciaSVC) {
            Model model =
                    configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", uf.name()));
            retAutorizacaoUri = configuracaoBs.getRetAutorizacaoUri(model.getStr("tipocontingencia"),
                    ambiente, TipoServico.NFE);
        } else {
            retAutorizacaoUri =
                    configuracaoBs.getRetAutorizacaoUri(uf.name(), ambiente, TipoServico.NFE);
        }
        return new NfeRetAutorizacao(retAutorizacaoUri, uf.getIbgeCode(), filial,
                emContingenciaSVC);
    }

    private void reiniciarNotaParaNovoEnvio(TipoNf tipoNf, String numeroTransacao) {
        // The transaction number must be numeric text, since it is parsed with Long.parseLong.
        nfeBs.reiniciaStatusNotas(tipoNf, Long.parseLong(numeroTransacao), null);
    }

    /**
     * Resets a note to NORMAL emission and clears the contingency justification, time and key, so
     * its next send uses no contingency data.
     */
    private void reiniciarStatusContigencia(String numeroTransacao, String movimento) {
        Model contingenciaModel = Models.newModel();
        contingenciaModel.add("numTransacao", numeroTransacao);
        contingenciaModel.add("tipoEmissao", TipoEmissaoNFe.NORMAL.getCodigo());
        contingenciaModel.add("movimento", movimento);
        contingenciaModel.add("justificativacontingencia", null);
        contingenciaModel.add("dhContingencia", null);
        contingenciaModel.add("chaveNfe", null);
        nfeBs.atualizarDadosContingencia(contingenciaModel);
    }

    /**
     * Copies the shared parameters from the first note the set yields; an empty set returns an
     * empty model.
     */
    private Model obterModelParametrosNotaRecibo(Set<Model> listaNotaFiscalPorRecibo) {
        Model model = new Model();

        for (Iterator<Model> iterator = listaNotaFiscalPorRecibo.iterator(); iterator
                .hasNext();) {
            Model nota = iterator.next();
            model.add("recibonfe", nota.getStr("recibonfe"));
            model.add("numlotenfe", nota.getStr("numlotenfe"));
            model.add("codigo", nota.getStr("codigo"));
            model.add("ambiente", String.valueOf(nota.getDou("ambiente").intValue()));
            model.add("siglauf", nota.getStr("siglauf"));
            // movimento is stored as a TipoNf object here, while the notes themselves hold the raw
            // number.
            model.add("movimento", TipoNf.get(nota.getDou("movimento").intValue()));
            model.add("tipoemissao", nota.getStr("tipoemissao"));
            break;
        }

        return model;
    }

    /*
     * Mensagem da nota premiada, apenas para emitentes do estado de Mato Grosso do Sul
     */
    private void montarMensagemPremiada(TNfeProc procNfe, Long numtransacao) {
        // Only the NF-e inside nfeProc and its protocol are read here; the note model is not.
        TNFe tnFe = procNfe.getNFe();
        InfNFe.Ide ide =  tnFe.getInfNFe().getIde();
        
        if (ValidatorUtils.isNull(ide)) {
            return;
        }
        
        // Every condition must hold: exit note, final consumer, emitter in MS and a tpEmis other
        // than "6" or "7".
        boolean notaSaida = "1".equals(ide.getTpNF());
        boolean consumidorFinal = "1".equals(ide.getIndFinal());
        
        InfNFe.Emit emit = tnFe.getInfNFe().getEmit();
        
        // An emitter without an address ends the check, since its UF cannot be read.
        if (ValidatorUtils.isNull(emit.getEnderEmit())) {
            return;
        }
        
        boolean emitenteMS = TUf.MS.equals(emit.getEnderEmit().getUF());
        boolean tipoEmissaoValido =  !"6".equals(ide.getTpEmis()) && !"7".equals(ide.getTpEmis());

        if (notaSaida && consumidorFinal && emitenteMS && tipoEmissaoValido) {
            InfNFe.Dest dest = tnFe.getInfNFe().getDest();
            if (ValidatorUtils.isNull(dest)) {
                return;
            }

            // The recipient must have a CPF, no IE or "ISENTO", and an IE indicator of "9" or "2".
            boolean cpfInformado = !StringUtilsCustom.isEmpty(dest.getCPF());
            boolean ieNaoInformada = StringUtilsCustom.isEmpty(dest.getIE()) || "ISENTO"
                    .equals(dest.getIE());
            boolean indicadorIe = "9".equals(dest.getIndIEDest()) || "2".equals(
                    dest.getIndIEDest());

            if (cpfInformado && ieNaoInformada && indicadorIe) {

                TProtNFe.InfProt infProt = procNfe.getProtNFe().getInfProt();

                if (ValidatorUtils.isNull(infProt)) {
                    return;
                }

                String codigo = !StringUtilsCustom.isEmpty(infProt.getCMsg()) ? infProt.getCMsg() : "";
                // Only a protocol message code of "200" adds the text; any other or missing code
                // leaves the observation as is.
                if ("200".equals(codigo)) {
                    String mensagemXml = !StringUtilsCustom.isEmpty(infProt.getXMsg()) ? infProt.getXMsg() : "";
                    String mensagemObsnfe = nfeBs.obterMensagemObservacaoSaida(numtransacao);
                    // An empty observation is never filled, and one that already contains "NOTA MS
                    // PREMIADA" is not touched again, so the text is added at most once.
                    if (!StringUtilsCustom.isEmpty(mensagemObsnfe) && !mensagemObsnfe.contains("NOTA MS PREMIADA")) {
                        // The protocol's message is appended after "//", e.g. "OBS" becomes
                        // "OBS//<message>".
                        mensagemObsnfe = mensagemObsnfe.concat("//").concat(mensagemXml);
                        nfeBs.atualizarMensagemObservacaoSaida(numtransacao, mensagemObsnfe);
                    }
                }
            }
        }
    }
}
