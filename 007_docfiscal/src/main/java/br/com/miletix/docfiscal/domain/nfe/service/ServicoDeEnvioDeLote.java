/*
 * Sends pending NF-e notes to SEFAZ in lots. enviarLote fetches pending note headers, groups them
 * by UF, environment, branch and emission type, and runs checks on each group. It then cuts each
 * group into sublots: on the calling thread each sublot's notes are marked as in processing and
 * given a number and series, and a new thread builds the TEnviNFe lot, shrinks it to the size
 * limit and validates every note locally. That thread then either submits the lot, with retries
 * and a switch to SVC contingency, or, in third-party mode, signs and approves each note locally.
 * Each TNFe is tied back to its transaction through the numTransacoes map filled in criarLote, so
 * later steps that log or update a note need its key registered there first. Outcomes are written
 * per note through nfeBs as local errors, status resets and processing log lines.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.CertificadoFilial;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.TipoOrdemProcessamentoNfe;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoEmissao;
import br.com.miletix.docfiscal.domain.nf.envi.TEnviNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TLocal;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TRetEnviNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.CodigoCestException;
import br.com.miletix.docfiscal.domain.nfe.bs.DocumentoFiscalBS;
import br.com.miletix.docfiscal.domain.nfe.bs.IcmsPartilhaException;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.lote.RecepcaoNfeService;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.NfeBusinessValidator;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.FormaPagamento;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoAmbiente;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoDevolucao;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoEmissaoNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoFinalidadeEmissao;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoNf;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoTributariaICMSSN;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.nfe.util.NotaFiscalConverter;
import br.com.miletix.docfiscal.framework.util.DadosAuxiliaresWinthor;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.NumberUtils;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Prototype scope gives each injection point its own instance, so the EPEC flag and the
 * numTransacoes map belong to one instance and are shared only by the lot threads that instance
 * starts.
 */
@Component
@Scope("prototype")
public class ServicoDeEnvioDeLote {

    /**
     * CNPJ that certificadoEmProducaoIndevido compares with the branch certificate's CNPJ; a match
     * is refused only when the environment is production.
     */
    private final String CNPJ_PC = "11222333000181";
    /**
     * The validator holds state: valida reads its error list after a failed isValid and then calls
     * reset, so the errors of one note must be read before the next note is checked.
     */
    @Autowired
    private NfeBusinessValidator nfeValidator;
    @Autowired
    private NfeBs nfeBs;
    @Autowired
    private CertificadoBs certificadoBs;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private RecepcaoNfeService recepcaoService;
    @Autowired
    private ConfiguracaoTimeZone configTimeZone;
    @Autowired
    private DocumentoFiscalBS documentoFiscalBS;
    /**
     * Used only in consultarLote, to autowire a ServicoDeConsultaDeLote that is created with new
     * rather than taken from the container.
     */
    @Autowired
    private ApplicationContext applicationContext;
    private static final Logger logger = LoggerFactory.getLogger(ServicoDeEnvioDeLote.class);
    /**
     * Maps each access key, with its tpEmis digit masked by obterChaveDeAcessoSemTipoDeEmissao, to
     * the transaction number as text. Entries are added in criarLote and re-keyed in
     * adicionarTagsContingencia. getNumTransacao fails for any note whose key is not here, so a
     * note must be registered before anything looks it up. Synchronized, since the lote threads
     * of one instance share it.
     */
    private final Map<String, String> numTransacoes = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set during grouping from each note's emission type, so after agruparNotasEmLotes it holds
     * the value for the last note that got past the environment and EPEC checks. envioSefaz reads
     * it only to add an extra log line after repeated connection errors.
     */
    private boolean servidorNFeEmEpec = false;
    /**
     * Upper bound in bytes for the estimated signed lot, measured as the unsigned XML size plus
     * the per-note signature allowance below.
     */
    private final int TAMANHO_MAX_LOTE = 500 * 1000; //500Kb
    /**
     * Estimated bytes each note's signature adds, since the size check runs on XML produced before
     * the signature is applied.
     */
    private final int TAMANHO_ASSINATURA_POR_NOTA = 3800; //~3.8Kb

    /**
     * Divide o lote envio passado por parâmetro ao meio.
     *
     * @param lote Entidade responsável pelo envio de um lote.
     * @return Lote com a primeira metade das notas.
     */
    private TEnviNFe dividirLote(TEnviNFe lote) {

        // A null lot or a lot with a null note list is returned unchanged. Otherwise a new lot
        // copies idLote, indSinc and versao and keeps only the leading half of the notes. The
        // dropped notes are later reset by remontarListaNotasNoLote.
        if (lote != null && lote.getNFe() != null) {

            TEnviNFe loteDividido = new TEnviNFe();
            loteDividido.setIdLote(lote.getIdLote());
            loteDividido.setIndSinc(lote.getIndSinc());
            loteDividido.setVersao(lote.getVersao());

            // Integer halving, raised to at least one: 7 notes keep 3, 2 keep 1, and 1 keeps 1.
            // This is why the size loop ends once the lot has a single note.
            int qtdeMax = lote.getNFe().size() / 2;
            if (qtdeMax <= 0) {
                qtdeMax = 1;
            }
            for (int i = 0; i < qtdeMax; i++) {
                loteDividido.getNFe().add(lote.getNFe().get(i));
            }

            return loteDividido;
        }

        return lote;
    }

    /**
     * Rebuilds the header list after a lot was split. It keeps each header whose chavenfe matches
     * a note still in the lot, comparing digits only, and sends every other header back to pending
     * so a later run picks it up.
     */
    private ListModel remontarListaNotasNoLote(TEnviNFe lote, ListModel listaNotas) {
        ListModel novaLista = Models.newListModel();
        for (Model nota : listaNotas) {
            for (TNFe nfe : lote.getNFe()) {
                // removeNonNumber strips the "NFe" prefix from the Id, leaving the 44-digit key in
                // the same form that criarLote stored under chavenfe.
                if (StringUtilsCustom.removeNonNumber(nfe.getInfNFe().getId()).equals(nota.getStr("chavenfe"))) {
                    novaLista.add(nota);
                    break;
                }
            }
        }

        // When nothing matched, the method returns an empty list and no header is reset.
        if (!CollectionUtils.isEmpty(novaLista)) {
            for (Model notaAntiga : listaNotas) {
                if (!novaLista.contains(notaAntiga)) {
                    reiniciarNotasParaNovoEnvio(notaAntiga);
                }
            }

        }

        return novaLista;
    }

    /**
     * Verifica se existe um certificado na filial. Caso não tenha nenhum
     * certificado, as notas serão rejeitas com 4020
     *
     * @param filial Código da filial
     * @param notas Notas naquela filial
     * @return boolean Verdadeiro caso tenha um certificado vinculado.
     */
    private boolean validarExistenciaCertificadoFilial(String filial, ListModel notas) {

        // Only reports; the caller skips the whole group when this returns false. The rejected
        // notes are not removed from the list here.
        boolean filialTemCertificado = configuracaoBs.filialTemCertificado(filial);
        if (!filialTemCertificado) {
            String msg = "Filial " + filial + " não tem certificado cadastrado.";
            logger.warn(msg);

            List<ValidationError> erros = new ArrayList<>();
            // The same single error, code 4020 with an empty message and auxiliary code 0, is
            // recorded for every note of the branch.
            erros.add(new ValidationError(4020, "", 0l));

            for (Model nota : notas) {
                TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
                Long numTransacao = nota.getLong("numeroTransacao");

                // Previous local errors are cleared first, so the note ends up with only this
                // rejection rather than errors left over from earlier attempts.
                limparErrosLocais(numTransacao, tipoNf);
                registraErrosLocais(tipoNf, numTransacao, erros);
                gerarLogProcessamento(tipoNf, numTransacao, msg);
            }
        }

        return filialTemCertificado;
    }

    /**
     * Verifica se o tamanho do XML do lote, somado ao tamanho estimado das
     * assinaturas de cada nota, excede o tamanho máximo do lote. Lotes com
     * uma única nota nunca são considerados excedidos.
     */
    private boolean excedeuTamanhoLote(TEnviNFe lote, int tamanhoXMLSemAssinatura) {

        // Worked case: 100 notes add 100 × 3800 = 380000 bytes. With 150000 bytes of unsigned XML
        // the total is 530000, which is over 500000, so the lot is split. A single note never
        // counts as too large, whatever its size.
        int tamanhoAssinatura = lote.getNFe().size() * TAMANHO_ASSINATURA_POR_NOTA;
        int tamanhoLote = tamanhoXMLSemAssinatura + tamanhoAssinatura;

        return lote.getNFe().size() > 1 && tamanhoLote > TAMANHO_MAX_LOTE;
    }

    private void vincularVendasTv14AosPedidos(Model nota) {
        // Only condvenda 14 is linked to its orders. Any failure is logged and swallowed, so
        // linking never stops the note from being sent.
        if (nota.getDou("condvenda") == 14) {
            try {
                logger.debug("Vinculando pedido tv14 na transacao {}", nota.getStr("numTransacao"));
                nfeBs.vincularPedidoTv14(nota);
            } catch (Exception e) {
                // The note model and the exception are both passed as placeholder arguments, so
                // the exception is printed as text in the message.
                logger.error("Não foi possível vincular pedido tv14 com os dados {} {}", nota, e);
            }
        }
    }

    /**
     * Rejeita localmente e remove da lista as notas quando a emissão de
     * documentos no ambiente informado não é permitida.
     */
    private void validarEmissaoEmProducao(ListModel notas, String ambiente) {
        List<Long> transacoesRemover = new ArrayList<>();
        // When the configuration refuses emission for this environment, every note in the group is
        // cleared, given the EMISSAO_DOCUMENTO_PRODUCAO_INDEVIDAMENTE error and rejected locally.
        if (!configuracaoBs.validarPermissaoEmissaoDocumentoEmProducao(ambiente)) {
            for (Model nota : notas) {
                TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
                Long numTransacao = nota.getLong("numeroTransacao");
                logger.error("Emissão de documento em produção indevidamente!");

                nfeBs.limparErrosLote(numTransacao, nota.getLong("movimento"));
                nfeBs.adicionarErroLocal(tipoNf, numTransacao, TipoSituacaoNfe.EMISSAO_DOCUMENTO_PRODUCAO_INDEVIDAMENTE.getCodigo(), 0l);
                nfeBs.rejeitarComErroLocal(tipoNf, numTransacao, null);

                transacoesRemover.add(numTransacao);
            }
        }

        // Removal runs after the loop, because removing from the ListModel while iterating over it
        // with for-each could break the iteration. The emptied list then makes enviarLote skip the
        // group.
        if (!CollectionUtils.isEmpty(transacoesRemover)) {
            for (Long numeroTransacao : transacoesRemover) {
                removerTransacoesReprovadas(numeroTransacao, notas);
            }
        }
    }

    /**
     * Verifica se o certificado da filial não deve ser utilizado em produção.
     *
     * @param filial Código da filial
     * @param ambiente Ambiente de emissão
     * @return verdadeiro se o certificado não pode ser utilizado no ambiente
     * @throws Exception
     */
    private boolean certificadoEmProducaoIndevido(String filial, String ambiente) throws Exception {

        // A null certificate counts as allowed here. The CNPJ match matters only when the
        // environment code equals the production code.
        CertificadoFilial certificado = certificadoBs.getCertificadoFilial(filial);
        if (certificado != null && CNPJ_PC.equals(certificado.getCnpj())
                && TipoAmbiente.PRODUCAO.getCodigoStr().equals(ambiente)) {
            logger.error("Certificado de CNPJ {}: Não deve ser utilizado!", certificado.getCnpj());
            return true;
        }
        return false;
    }

    /**
     * Writes the unsigned lot XML to disk for reference. Any error, such as a missing folder, is
     * only logged, so the send goes on either way.
     */
    private void gerarXmlLote(String xmlLote, String idLote, String filial) {
        try {
            String fileName = "lote-" + idLote + ".xml";
            String cnpj = StringUtilsCustom.removeNonNumber(nfeBs.getCnpjEmitentePorFilial(filial));
            // Path layout: default folder, emitter CNPJ digits, then NFe/lotes/, with the file
            // named lote-<idLote>.xml.
            String lotes = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/NFe/" + "lotes/";

            FileUtil.writeAsString(new File(new File(lotes), fileName),
                    new String(xmlLote.toString().getBytes(Charset.forName("UTF-8"))));
        } catch (Exception ex) {
            logger.error("Erro ao gravar lote:", ex);
        }
    }

    /**
     * Este metodo é chamado apartir do Servico NFeService (execucao a cada x
     * periodo de tempo). Os parametros da rotina 132 serao carregados e o busca
     * as notas que deverao ser enviadas, preenche lotes e os envia.
     */
    public synchronized void enviarLote() {

        logger.debug("1.3.187");

        // Synchronized so that two timer runs on the same instance cannot fetch and group the same
        // pending notes at once. When this machine is not the registered default server, it turns
        // the services off, shows a warning message and sends nothing.
        if (!configuracaoBs.isServidorNfePadrao()) {

            String mensagem = "Existem mais de um servidor Docfiscal instalado na rede. O servidor padrão está no endereço IP "
                    + ": " + this.obterIp() + ""
                    + "\n . Favor desinstalar o servidor na máquina com o IP"
                    + " diferente do cadastrado na rotina 132 !";
            logger.warn(mensagem);

            configuracaoBs.ativarServicos(false);
            configuracaoBs.exibirMensagemDoisServidoresAtivo(true, mensagem);
            return;
        }

        // Clears any earlier two-servers warning once this machine is confirmed as the default
        // server.
        configuracaoBs.exibirMensagemDoisServidoresAtivo(false, null);

        //Carga das notas fiscais
        ListModel listModel = buscarNotasEnviar();
        logger.debug("Notas a serem enviadas: {}", listModel.size());
        if (CollectionUtils.isEmpty(listModel)) {
            return;
        }

        logger.debug("Preparando para enviar: {} notas fiscais", listModel.size());
        logger.debug("Agrupar notas fiscais para gerar lotes");

        // Each map key is a SimplePair of UF, environment code, branch and emission type, so every
        // lot is sent to one SEFAZ endpoint with one certificate and one emission mode.
        Map<SimplePair, ListModel> listaGrupoNotaEnviar = agruparNotasEmLotes(listModel);

        logger.debug("Quantidade de lotes gerados: {}", listaGrupoNotaEnviar.size());

        for (Map.Entry<SimplePair, ListModel> grupoNotaEnviar : listaGrupoNotaEnviar.entrySet()) {
            ListModel list = grupoNotaEnviar.getValue();
            final String ambiente = grupoNotaEnviar.getKey().getAmbiente();
            final String filial = grupoNotaEnviar.getKey().getFilial();
            final TUf estado = TUf.fromValue(grupoNotaEnviar.getKey().getEstado());
            final TipoEmissaoNFe tipoEmissao = TipoEmissaoNFe.porCodigo(grupoNotaEnviar.getKey().getTipoEmissao());

            // May empty the list in place; the emptiness check below must therefore come after
            // this call.
            validarEmissaoEmProducao(list, ambiente);

            // Short-circuit order matters: the certificate check, which rejects notes, runs only
            // when the list still has notes.
            if (CollectionUtils.isEmpty(list) || !validarExistenciaCertificadoFilial(filial, list)) {
                continue;
            }

            // During the daily closing window every note of the group is rejected and removed.
            // dividirLotesEnvio then receives an empty list and runs zero iterations.
            if (configuracaoBs.validarRotinasFechamentoDiario() && configuracaoBs.isHorarioFechamentoDia(estado)) {
                logger.debug("Horário de fechamento diário as notas serão faturadas até as 00:05");
                this.rejeitarLocalNotasPorFilialFechamentoDiario(list);
            }

            // Sublots are started on their own threads, so this loop moves to the next group
            // without waiting for earlier sends.
            this.dividirLotesEnvio(list, ambiente, filial, estado, tipoEmissao);
        }
    }

    /**
     * Rejects every note in the list with the daily-closing error and logs that it will be retried
     * after 00:05, then removes each one, leaving the list empty.
     */
    private void rejeitarLocalNotasPorFilialFechamentoDiario(ListModel list) {
        Set<Long> transacoesARemover = new HashSet<>();
        for (Model nota : list) {
            TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
            Long numTransacao = nota.getLong("numeroTransacao");

            logger.error("Nota faturada em horário de fechamento do dia! Numero transacao {}",
                    numTransacao);

            this.gerarLogProcessamento(nota,
                    "Nota faturada em horário de fechamento do dia! As notas serão reenviadas automaticamente após as 00:05 pelo Docfiscal!");

            nfeBs.registrarErroPorNotaFaturadaFechamentoDiario(tipoNf, numTransacao);
            transacoesARemover.add(numTransacao);
        }

        // The Set holds each transaction number once, and removerTransacoesReprovadas deletes only
        // the first match, so each transaction is removed a single time.
        if (!CollectionUtils.isEmpty(transacoesARemover)) {
            for (Long numeroTransacao : transacoesARemover) {
                this.removerTransacoesReprovadas(numeroTransacao, list);
            }
        }
    }

    /**
     * Runs on the calling thread before the lot thread starts. For each note it links TV14 orders,
     * marks the note in processing and assigns its number and series. Notes that fail either step
     * are removed from the list passed in.
     */
    private void prepararEnvio(ListModel notas) {
        Set<Long> transacoesARemover = new HashSet<>();
        for (Model nota : notas) {

            this.vincularVendasTv14AosPedidos(nota);

            // Only RuntimeException is caught here. The note is reset to pending and skipped, so
            // it gets no number.
            try {
                mudarStatusParaEmProcessamento(nota);
            } catch (RuntimeException ex) {
                logger.error("######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA EM PROCESSAMENTO, REINICIANDO STATUS DAS NOTAS "
                        + "######## \n{}", ex);
                this.reiniciarNotasParaNovoEnvio(nota);
                this.gerarLogProcessamento(nota, "Erro ao alterar status de processamento: " + ex);
                transacoesARemover.add(nota.getLong("numeroTransacao"));
                continue;
            }

            // Adds the transaction to transacoesARemover itself when numbering fails.
            this.gerarNumeracaoDeNotas(nota, transacoesARemover);
        }

        // Deferred removal keeps the for-each iteration over notas valid.
        if (!CollectionUtils.isEmpty(transacoesARemover)) {
            for (Long numeroTransacao : transacoesARemover) {
                this.removerTransacoesReprovadas(numeroTransacao, notas);
            }
        }
    }

    /**
     * Gets number and series from nfeBs and stores them on the note as numeroNota and serie. A
     * resultado greater than zero means failure, so the request is retried.
     */
    private void gerarNumeracaoDeNotas(Model nota, Set<Long> transacoesARemover) {
        Model numeroSerieModel = null;
        Long resultado = 0l;
        TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
        Long numTransacao = nota.getLong("numeroTransacao");

        // Marks the note as coming from SEFAZ, set before the numbering request reads the model.
        nota.add("sefazOrigem", "S");

        this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Obtendo número e série da nota fiscal");
        // Up to four requests, with a 2-second pause after each failed one, including the last.
        // Trace: results 1, 1, 0 succeed on the third request after 4 s of waiting; four results
        // of 1 end in error 3018 after about 8 s.
        for (int i = 0; i < 4; i++) {
            numeroSerieModel = this.nfeBs.obterProximoNumeroNotaSerie(nota);
            resultado = NumberUtils.toLong(numeroSerieModel.getStr("resultado"));
            if (resultado <= 0l) {
                break;
            } else {
                try {
                    Thread.sleep(2 * 1000); // 2 Segundos
                } catch (InterruptedException e) {
                    logger.error("Erro ao executar o sleep da numeracao de nota");
                }

            }
        }

        String mensagem = numeroSerieModel.getStr("mensagem");

        // Still failing after the retries: the note is rejected with code 3018, and the service's
        // message goes to the processing log.
        if (resultado > 0l) {
            this.limparErrosLocais(numTransacao, tipoNf);
            this.registraErroLocal(tipoNf, numTransacao, 3018);
            this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                    "Erro ao obter série e número da nota fiscal: " + mensagem);
            transacoesARemover.add(numTransacao);
            return;
        }

        String numeroNota = numeroSerieModel.getStr("numero");
        String numeroSerie = numeroSerieModel.getStr("serie");

        // A number was returned but not marked as consumed for this transaction, so the note is
        // dropped from this run without a local error code, only a log line.
        if (!this.nfeBs.consumiuNumNota(String.valueOf(numTransacao), tipoNf)) {
            numeroNota = null;
            numeroSerie = null;
            String msgErro = "Não foi possível consumir novo numerador";
            logger.debug(msgErro + ": {}", mensagem);
            this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, msgErro + ". Verifique o log do servidor.");
            transacoesARemover.add(numTransacao);
            return;
        }

        this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Número e série atribuídos");

        // These keys are read later when the note is converted into the XML identification group.
        nota.add("numeroNota", numeroNota);
        nota.add("serie", numeroSerie);
    }

    /**
     * Splits the group into slices of at most getQuantidadeDocumentoPorLote notes, prepares each
     * slice and starts one send thread per slice. A lot size of zero makes the modulo below throw
     * ArithmeticException.
     */
    private void dividirLotesEnvio(ListModel listaCabecalho, String ambiente, String filial,
            TUf estado, final TipoEmissaoNFe tipoEmissao) {

        int numeroThread = this.configuracaoBs.getNumeroThreadsNFe();
        int tamanhoLoteMaximo = (int) this.configuracaoBs.getQuantidadeDocumentoPorLote();
        int tamanhoLista = listaCabecalho.size();
        // Size of the last, partial slice: 23 notes with a maximum of 10 leave 3.
        int restoDivisao = tamanhoLista % tamanhoLoteMaximo;

        // Number of slices, rounded up: 23 / 10 gives 3, and an empty list gives 0 so nothing is
        // sent.
        int indiceIterador = new BigDecimal(tamanhoLista).
                divide(new BigDecimal(tamanhoLoteMaximo), RoundingMode.UP).
                setScale(0, RoundingMode.UP).intValue();

        int intervalorInicial = 0, intervaloFinal = 0;

        for (int i = 0; i < indiceIterador; i++) {

            // Slice bounds for 23 notes and a maximum of 10 are [0,10), [10,20) and [20,23); only
            // the last slice uses the remainder.
            if (i == indiceIterador - 1 && restoDivisao > 0) {
                intervaloFinal = intervalorInicial + restoDivisao;
            } else {
                intervaloFinal = intervalorInicial + tamanhoLoteMaximo;
            }

            // Slices whose end index divided by the lot size exceeds the thread count are skipped
            // and stay untouched. With 2 threads, lot size 10 and 35 notes, [20,30) gives 3 and
            // [30,35) gives 3, so both are skipped. buscarNotasEnviar caps the fetch at lot size ×
            // threads, so normally every slice passes.
            if ((intervaloFinal / tamanhoLoteMaximo) <= numeroThread) {
                final int indiceInicio = intervalorInicial;
                final int indiceFinal = intervaloFinal;

                // Read once per slice from the branch parameter UTILIZASRVTERCEIROS and passed to
                // the thread as a final value.
                final boolean utilizaServidorTerceiros = nfeBs.obterParametroComoVarchar2(
                        filial, "UTILIZASRVTERCEIROS");

                ListModel novaLista = Models.newListModel();
                novaLista.addAll(listaCabecalho.subList(indiceInicio, indiceFinal));

                // The slice is copied into a new list first, so removals in prepararEnvio do not
                // affect the group list.
                this.prepararEnvio(novaLista);

                processarEnvio(novaLista, ambiente, filial, estado, tipoEmissao,
                        utilizaServidorTerceiros);
            }
            intervalorInicial = intervaloFinal;
            intervaloFinal = 0;
        }
    }

    /**
     * Starts one thread per slice. The thread shares this instance's numTransacoes map and
     * services with the other lot threads.
     */
    private void processarEnvio(final ListModel lista, final String ambiente,
            final String filial, final TUf estado, final TipoEmissaoNFe tipoEmissao,
            final boolean utilizaServidorTerceiros) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                TEnviNFe lote = gerarInformacoesLote(lista, ambiente, estado, filial,
                        tipoEmissao,
                        utilizaServidorTerceiros);

                // In third-party mode gerarInformacoesLote already finished each note, so nothing
                // is sent to SEFAZ. A null or empty lot also skips sending.
                if (!utilizaServidorTerceiros && lote != null && !CollectionUtils.isEmpty(lote.getNFe())) {
                    envioSefaz(lote, estado, ambiente, filial, tipoEmissao);
                }
            }
        }, "Thread Envio Lote Sefaz");

        t.start();
    }

    /**
     * Builds the lot from the prepared notes, splits it until it fits the size limit, saves the
     * unsigned XML, validates each note and removes the failures. It returns null when nothing
     * remains. In third-party mode it also signs and approves the remaining notes.
     */
    private TEnviNFe gerarInformacoesLote(ListModel notas, String ambiente, TUf estado,
            String filial, final TipoEmissaoNFe tipoEmissao, final boolean utilizaServidorTerceiros) {

        TEnviNFe lote = null;
        String enviNFeXml = null;

        try {
            lote = this.preencherLote(notas);

            if (lote == null || lote.getNFe().isEmpty()) {
                logger.debug("######## ERRO: Ao montar o lote, foi retornado vazio ######## ");
                return null;
            }

            enviNFeXml = this.recepcaoService.getXmlString(lote);
            // Size in bytes of the XML encoded with the platform default charset, before any
            // signature.
            int tamanhoLote = enviNFeXml.getBytes().length;
            boolean dividiuLote = false;

            // Each pass halves the lot and measures it again. Trace with 100 notes that are too
            // large: 50, then 25, and so on until the estimate fits or one note is left.
            while (excedeuTamanhoLote(lote, tamanhoLote)) {
                logger.debug("Dividindo lote com tamanho excedido");
                lote = this.dividirLote(lote);

                enviNFeXml = this.recepcaoService.getXmlString(lote);
                tamanhoLote = enviNFeXml.getBytes().length;
                dividiuLote = true;
            }

            // After a split the header list is rebuilt, which also sends the dropped notes back to
            // pending.
            if (dividiuLote) {

                notas = remontarListaNotasNoLote(lote, notas);

                logger.debug("Lote dividido. Tamanho atual: {} documentos", notas.size());
            }
        } catch (Exception ex) {
            logger.error("######## ERRO INESPERADO NA CRIAÇÃO DO LOTE, O LOTE DE NOTAS SERÃO REJEITADAS ########",
                    ex);

            this.reiniciarNotasNoLoteParaNovoEnvio(lote);
            this.gerarLogProcessamento(lote.getNFe(), "Erro na montagem do lote: " + ex);
            return null;
        }


        // From here on every note in the lot has a key in numTransacoes, which the per-note
        // logging and error recording below need.
        logger.debug("Iniciando validação local do lote");

        //salva xml lote
        gerarXmlLote(enviNFeXml, lote.getIdLote(), filial);

        try {

            // Notes for which validateNfe returns false are removed from the lot through the
            // iterator, so only valid notes go on to sending.
            this.removeNotasComErroDoLote(filial, lote, new LoteValidation() {

                @Override
                public boolean validateNfe(TNFe nf) {
                    gerarLogProcessamento(nf, "Iniciando a validação local");
                    // Clears earlier local errors so that a note that passes validation no longer
                    // carries rejections from a previous attempt.
                    limparErrosLocais(nf);

                    // An empty list means valid. Any error rejects the note locally and counts it
                    // in TotalNfe.
                    List<ValidationError> erros = valida(nf);

                    if (!CollectionUtils.isEmpty(erros)) {
                        registraErrosLocais(nf, erros);
                        TotalNfe.adicionarNotaReprovada(nf.getInfNFe().getId());
                        return false;
                    }

                    gerarLogProcessamento(nf, "Nota fiscal validada localmente");
                    gerarLogProcessamento(nf, "Enviando a nota fiscal para Sefaz");

                    return true;
                }
            });
        } catch (RuntimeException ex) {
            logger.error("######## ERRO INESPERADO AO TENTAR VALIDAR NOTAS DO LOTE, REINICIANDO STATUS DAS NOTAS ######## \n{}", ex);

            this.gerarLogProcessamento(lote.getNFe(), "Erro ao tentar validar notas do lote: " + ex.getMessage());
            this.reiniciarNotasNoLoteParaNovoEnvio(lote);
            return null;
        }

        logger.debug("Validação local finalizada. Lote: {}", lote.getIdLote());

        List<TNFe> nfes = lote.getNFe();

        // Every note failed validation, so there is nothing to send.
        if (CollectionUtils.isEmpty(nfes)) {

            return null;
        }


        //Servidor de terceiros
        if (utilizaServidorTerceiros) {
            // Runs on the already validated lot, so only notes that passed local checks are
            // approved locally.
            this.processarServidorDeTerceiros(filial, lote);
        }


        return lote;
    }

    /**
     * Handles each note of a third-party lot in turn. dhEmi is used as the date for the
     * stock-recalculation check, and the current time when it cannot be parsed.
     */
    private void processarServidorDeTerceiros(final String filial, TEnviNFe lote) {
        Long transacaoNfTerceiro = null;
        SimpleDateFormat sd = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
        Date dataSaidaEntrega = null;
        String chaveNfTerceiro = null;
        TipoNf tipoNf = null;

        for (TNFe nf : lote.getNFe()) {
            transacaoNfTerceiro = getNumTransacao(nf);
            chaveNfTerceiro = NfeUtils.getChave(nf);
            tipoNf = TipoNf.get(nf.getInfNFe().getIde().getTpNF());
            try {
                // A shared SimpleDateFormat is used only inside this loop on one thread.
                dataSaidaEntrega = sd.parse(nf.getInfNFe().getIde().getDhEmi());
            } catch (ParseException e) {
                dataSaidaEntrega = new Date();
            }

            processarNfsTerceiros(nf, transacaoNfTerceiro, tipoNf,
                    filial, chaveNfTerceiro, dataSaidaEntrega);
        }
    }

    /**
     * Submits the lot to SEFAZ and handles the reply. Connection errors are retried, and after
     * five attempts the method may switch to SVC contingency and try again. A received lot leads
     * to status updates, saved signed XML and an asynchronous query by receipt number.
     */
    private void envioSefaz(TEnviNFe lote, TUf estado, String ambiente,
            String filial, final TipoEmissaoNFe tipoEmissao) {

        String enviNFeXml = null;
        TRetEnviNFe retorno = null;
        Model model = Models.newModel();
        int qtdeTentativas = 0;
        boolean tentarNovamente = false;
        List<TNFe> nfes = lote.getNFe();

        // model is rebuilt on each pass, because consultarStatusSVC overwrites its estado entry
        // with the contingency type.
        do {
            tentarNovamente = false;

            model.add("estado", estado.name());
            model.add("ambiente", ambiente);
            model.add("filial", filial);
            model.add("servico", TipoServico.NFE.getCodigo());

            try {

                // Verifica se o certificado não pode ser usado em produção. Se for o caso
                // será gerado um erro para garantir que a nota não seja enviada com ele
                boolean certificadoEmProducaoIndevido = this.certificadoEmProducaoIndevido(filial, ambiente);
                if (certificadoEmProducaoIndevido) {
                    throw new ErroCertificadoException("Certificado inválido! Não utilizar!");
                }

                // Contingency is used only when the branch is flagged for it and the origin SEFAZ
                // is still down. In that case every note gets contingency tags and a new key
                // before the XML is generated.
                if (configuracaoBs.getServidorNFeEmContingencia(filial) && !this.verificarServidorSefazAtivo(estado, filial, ambiente)) {

                    boolean codNumericoAleatorio = true;
                    this.adicionarTagsContingencia(nfes, estado, codNumericoAleatorio);
                } else {

                    //Caso o servidor tenha voltado a ficar ativo.
                    configuracaoBs.setServidorNFeEmContingencia(filial, false);
                    gerarLogProcessamento(lote.getNFe(), "Nota fiscal será enviada em modo normal.");
                }
                // Gera o XML
                qtdeTentativas++;
                // The XML is produced again on every pass so that changes made by
                // adicionarTagsContingencia are included.
                enviNFeXml = recepcaoService.getXmlString(lote);
                // retorno stays null whenever this call throws, which later sends the lot to the
                // "no reply" handling.
                retorno = this.enviarLotes(enviNFeXml, lote.getIdLote(), estado, ambiente, filial, tipoEmissao);

            } catch (ErroDeConexaoException e) {
                // The counter grows only on attempts that reached XML generation, so up to five
                // connection errors are retried directly. Because it is never reset, every
                // connection error after the fifth goes straight to the fallback branch below.
                if (qtdeTentativas < 5) {
                    tentarNovamente = true;
                } else {

                    // After five failed attempts the origin SEFAZ is checked to choose between
                    // moving to contingency and leaving contingency.
                    boolean sefazOrigemAtivo = this.verificarServidorSefazAtivo(estado, filial, ambiente);

                    if (this.isServidorNFeEmEpec()) {
                        this.gerarLogProcessamento(lote.getNFe(), "Erro no envio das notas fiscais do Epec em ambiente normal");
                    }

                    // Origin SEFAZ down: prepararContigencia decides whether to loop once more
                    // under contingency.
                    if (!sefazOrigemAtivo) {
                        tentarNovamente = prepararContigencia(lote, nfes, model, e, sefazOrigemAtivo);
                    } else if (configuracaoBs.getServidorNFeEmContingencia(filial)) {
                        // Origin SEFAZ up while contingency was on: the flag is cleared and the
                        // loop ends with retorno null, so the notes are reset and go out in normal
                        // mode on a later run.
                        configuracaoBs.setServidorNFeEmContingencia(filial, false);

                        String errorMsg = "Erro de conexão com o SVC: " + e.getLocalizedMessage();
                        for (TNFe nfe : nfes) {
                            gerarLogProcessamento(nfe, errorMsg);
                            gerarLogProcessamento(nfe, "Erro ao enviar notas em contingência");
                            this.gerarLogProcessamento(nfe,
                                    "O envio para o servidor de contingência falhou e a Sefaz de origem está ativa.");
                            this.gerarLogProcessamento(nfe,
                                    "A nota será reenviada em ambiente normal");
                        }
                    }
                }
            } catch (ErroCertificadoException ex) {
                // Every note is cleared and rejected with code 100001, and the method returns
                // without the reset steps after the loop.
                logger.error("######## OCORREU UM ERRO COM CERTIFICADO AO ENVIAR AS NOTAS ######## \n", ex);
                List<ValidationError> erros = new ArrayList<>();
                erros.add(new ValidationError(100001, "", 0L));

                for (TNFe nfe : lote.getNFe()) {
                    limparErrosLocais(nfe);
                    registraErrosLocais(nfe, erros);
                    gerarLogProcessamento(nfe, "Erro no processo de envio: " + ex.getLocalizedMessage());
                }

                return;
            } catch (RuntimeException ex) {
                // Unexpected errors stop retrying. Pre-invoiced outgoing notes are flagged as sent
                // without reply, and because retorno is usually null here the notes are also reset
                // after the loop.
                logger.error("######## ERRO INESPERADO AO TENTAR ENVIAR, REINICIANDO STATUS DAS NOTAS ######## \n", ex);

                this.gerarLogProcessamento(lote.getNFe(), "Erro no envio das notas fiscais: " + ex.getMessage());
                marcarNotaEnviadaSemRespostaPrefat(lote);

            } catch (Exception ex) {
                logger.error("######## ERRO INESPERADO AO TENTAR ENVIAR, REINICIANDO STATUS DAS NOTAS ######## \n", ex);

                this.gerarLogProcessamento(lote.getNFe(), "Erro no envio das notas fiscais: " + ex.getMessage());
                marcarNotaEnviadaSemRespostaPrefat(lote);
            }

        } while (tentarNovamente);

        try {

            // Three outcomes: received lot, another status code that is written to each note, or
            // no usable reply, in which case the notes are flagged and reset for a new send.
            if (retorno != null) {
                if (retorno.getCStat() != null) {
                    // recepcaoService returns the signed lot it produced while sending. The
                    // statuses and XML saved next come from that signed copy, not the unsigned
                    // lot.
                    if (TipoSituacaoNfe.LOTE_RECEBIDO.toString().equals(retorno.getCStat())) {
                        // lote recebido
                        lote = recepcaoService.getXmlAssinado();

                        alteraStatusParaAguardandoRetorno(retorno, lote);
                        this.processarConsultaLote(retorno.getInfRec().getNRec());

                    } else {

                        // A rejected lot: each note gets the returned cStat as its status, with
                        // the key digits and lot id but an empty receipt.
                        for (TNFe tNfe : nfes) {

                            TNFe.InfNFe infNFe = tNfe.getInfNFe();
                            TNFe.InfNFe.Ide ide = infNFe.getIde();

                            nfeBs.atualizarStatus(TipoNf.get(ide.getTpNF()), getNumTransacao(tNfe),
                                    infNFe.getId().replace("NFe", ""), "", lote.getIdLote(),
                                    retorno.getCStat(), null);

                            gerarLogProcessamento(nfes, "Resposta da Sefaz: " + retorno.getCStat() + " - "
                                    + retorno.getXMotivo());
                        }
                    }
                } else {

                    // A reply without cStat is handled the same way as no reply at all.
                    logger.error("######## ERRO INESPERADO AO RECEBER O RETORNO DO SEFAZ. RETORNO COM STATUS NULO, REINICIANDO "
                            + "STATUS DAS NOTAS ########");
                    this.marcarNotaEnviadaSemRespostaPrefat(lote);
                    this.reiniciarNotasNoLoteParaNovoEnvio(lote);
                }
            } else {
                logger.error("######## ERRO INESPERADO AO RECEBER O RETORNO DO SEFAZ, SEM RETORNO DA SEFAZ, REINICIANDO STATUS DAS NOTAS ########");
                this.marcarNotaEnviadaSemRespostaPrefat(lote);
                this.reiniciarNotasNoLoteParaNovoEnvio(lote);
            }

        } catch (RuntimeException ex) {
            logger.error("######## ERRO INESPERADO AO TENTAR VALIDAR RETORNO DA SEFAZ, REINICIANDO STATUS DAS NOTAS ######## \n {}",
                    ex);

            this.marcarNotaEnviadaSemRespostaPrefat(lote);
            this.reiniciarNotasNoLoteParaNovoEnvio(lote);
        }
    }

    private void processarConsultaLote(final String numeroRecibo) {

        // The receipt query runs on its own thread after the configured delay, so the lot thread
        // can finish at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Inicio da thread de consulta");
                consultarLote(numeroRecibo);
                logger.debug("Fim da thread de consulta");
            }
        });

        thread.start();
    }

    private void consultarLote(String numeroRecibo) {
        try {

            // Waits getConsultaDelay seconds before the first query.
            Thread.sleep(configuracaoBs.getConsultaDelay().longValue() * 1000L);
            ServicoDeConsultaDeLote nfeService = new ServicoDeConsultaDeLote();
            // A new consultation service is built per receipt and given its dependencies through
            // the context's bean factory.
            applicationContext.getAutowireCapableBeanFactory().autowireBean(nfeService);

            logger.debug("Consultando lotes NF-e");

            nfeService.consultarLote(numeroRecibo);
            logger.debug("Consulta de lotes realizada");

        } catch (Throwable e) {
            logger.error("Erro ao consultar lotes NF-e", e);
            return;
        } finally {
            // Runs after every query, successful or not, including when a Throwable was caught and
            // logged.
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * Uses the UF's enum name as estado for the service-status query through nfeBs.
     */
    private boolean verificarServidorSefazAtivo(TUf estado, String filial, String ambiente) {
        // Consulta o status do serviço da Sefaz do estado
        Model paramConsulta = paramsConsStatus(estado.name(), ambiente, filial);
        boolean servidorSefazAtivo = nfeBs.servidorSefazAtivo(paramConsulta);
        return servidorSefazAtivo;
    }

    /**
     * Turns each note into an SVC contingency note: justification, contingency time, tpEmis for
     * SVC-AN or SVC-RS, a new key with the same numeric code, and a new check digit. It
     * re-registers the note in numTransacoes and stores the contingency data. Notes already in
     * FS-DA, security-form or EPEC mode are reset and removed from the lot instead.
     */
    private void adicionarTagsContingencia(List<TNFe> nFes, TUf estado, boolean codNumericoAleatorio) {

        TNFe tnFe = null;
        Iterator<TNFe> it = nFes.iterator();
        while (it.hasNext()) {

            tnFe = it.next();

            // Asked once per note with the same UF, so every note in the lot gets the same
            // contingency type.
            Model tipoContigencia = configuracaoBs.obterTipoContingenciaPorEstado(Models
                    .newModel().add("estado", estado.name()));

            TNFe.InfNFe infNFe = tnFe.getInfNFe();
            TNFe.InfNFe.Ide ide = infNFe.getIde();

            // Removing through the iterator keeps the loop valid and leaves these notes out of the
            // contingency send.
            if (ide.getTpEmis().equals(String.valueOf(TipoEmissaoNFe.FSDA.getCodigo()))
                    || ide.getTpEmis().equals(String.valueOf(TipoEmissaoNFe.FORMULARIO_SEGURANCA.getCodigo()))
                    || ide.getTpEmis().equals(String.valueOf(TipoEmissaoNFe.EPEC.getCodigo()))) {

                this.reiniciarNotaParaNovoEnvio(tnFe);
                it.remove();
                continue;

            }

            // The entry is removed because the check digit at index 43 changes with the new key.
            // Masking index 34 alone would not keep the lookup key stable.
            String numTransacao = numTransacoes.remove(this.obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom
                    .removeNonNumber(infNFe.getId())));
            ide.setXJust("SEFAZ DE ORIGEM INDISPONIVEL");

            SimpleDateFormat sd = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
            Date dataSaidaEntrega = null;
            String dhCont = null;

            // The contingency time is dhSaiEnt unless it lies in the future or is missing; then
            // dhEmi is used. An unparsable dhSaiEnt counts as now, so it is used as is.
            if (!StringUtilsCustom.isEmpty(ide.getDhSaiEnt())) {

                try {
                    dataSaidaEntrega = sd.parse(ide.getDhSaiEnt());
                } catch (ParseException e) {
                    dataSaidaEntrega = new Date();
                }

                // Quando a data de saida e futura, e utilizado a data de emissao
                // como data de contigencia.
                dhCont = dataSaidaEntrega.after(new Date()) ? ide.getDhEmi() : ide.getDhSaiEnt();
            } else {
                dhCont = ide.getDhEmi();
            }
            ide.setDhCont(dhCont);

            // Any other contingency type leaves tpEmis unchanged, and the key is still
            // regenerated.
            if (tipoContigencia.getStr("tipocontingencia").equals("SVCAN")) {
                ide.setTpEmis(String.valueOf(TipoEmissaoNFe.CONT_SVC_AN.getCodigo()));
            } else if (tipoContigencia.getStr("tipocontingencia").equals("SVCRS")) {
                ide.setTpEmis(String.valueOf(TipoEmissaoNFe.CONT_SVC_RS.getCodigo()));
            }
            // The existing numeric code is passed in, so the new key differs from the old one only
            // in tpEmis and the check digit.
            String chave = NfeUtils.generateId(tnFe, false, null,
                    NfeUtils.getCodigoNumericoChave(StringUtilsCustom.removeNonNumber(infNFe.getId())));
            // Grava o código numérico da nova chave, pois os dados da chave de acesso mudaram.
            nfeBs.gravarCodigoNumericoChave(Long.parseLong(numTransacao),
                    TipoNf.get(ide.getTpNF()).toString(), NfeUtils.getCodigoNumericoChave(chave));

            // The check digit is computed over the 43-digit key and appended to form the 44-digit
            // Id.
            String cdv = String.valueOf(NfeUtils.getDigitoVerificador(chave));

            String prefix = "NFe";

            infNFe.setId(prefix + chave + cdv);
            infNFe.getIde().setCDV(cdv);

            // The note is registered again under the masked new key, so getNumTransacao keeps
            // working for the rewritten Id.
            numTransacoes.put(this.obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom.removeNonNumber(infNFe.getId())),
                    numTransacao);

            gerarLogProcessamento(tnFe, "Nota será enviada em contingência");
            gerarLogProcessamento(tnFe, "Chave NF-e alterada para emissão SVC: " + StringUtilsCustom.removeNonNumber(infNFe
                    .getId()));

            // Persists tpEmis, justification, contingency time, full key and movement for the
            // transaction.
            Model contingenciaModel = Models.newModel();
            contingenciaModel.add("numTransacao", numTransacao);
            contingenciaModel.add("tipoEmissao", ide.getTpEmis());
            contingenciaModel.add("justificativacontingencia", ide.getXJust());

            Date dataContingencia = null;

            try {
                dataContingencia = sd.parse(dhCont);
            } catch (ParseException e) {
                dataContingencia = new Date();
            }
            contingenciaModel.add("dhContingencia", dataContingencia);
            contingenciaModel.add("chaveNfe", chave + cdv);
            contingenciaModel.add("movimento", ide.getTpNF());
            this.nfeBs.atualizarDadosContingencia(contingenciaModel);
        }
    }

    /**
     * <p>
     * Consulta o status do Servidor SVC e, se o envio automático em
     * contingência estiver ativo e o SVC disponível, ativa a contingência da
     * filial.
     * </p>
     *
     * @return verdadeiro se o lote deve ser enviado novamente
     */
    private boolean prepararContigencia(TEnviNFe lote, List<TNFe> nFes,
            Model model, ErroDeConexaoException e, boolean servidorSefazAtivo) {

        // Decides whether the send loop should try again under contingency. That requires
        // automatic SVC sending to be enabled and the SVC endpoint to report in service. Either
        // way the reason is logged on every note.
        boolean envioAutomaticoContingenciaSvcAtivo = this.configuracaoBs
                .envioAutomaticoContingenciaSvcAtivo();

        boolean servidorContingenciaSvcAtivo = false;

        boolean enviarNovamente = false;

        // Any failure of the status query counts as SVC unavailable, so contingency is not turned
        // on.
        try {
            servidorContingenciaSvcAtivo = this.consultarStatusSVC(model);
        } catch (Exception consultarStatusException) {
            this.gerarLogProcessamento(nFes,
                    "Erro ao consultar status da contingência" + consultarStatusException.getMessage());
            servidorContingenciaSvcAtivo = false;
        }

        this.gerarLogProcessamento(nFes, "Erro de Conexão nas notas: " + e.getMessage());

        // Setting the branch flag is what makes the next pass of envioSefaz take the contingency
        // branch.
        if (envioAutomaticoContingenciaSvcAtivo && servidorContingenciaSvcAtivo) {
            this.configuracaoBs.setServidorNFeEmContingencia(model.getStr("filial"), true);
            this.gerarLogProcessamento(nFes,
                    "Servidor do Sefaz normal não está ativo, tentando enviar em contingência.");
            enviarNovamente = true;

        } else {
            // The flag is cleared and the loop ends, so the notes go to the no-reply handling and
            // wait for a later run.
            this.configuracaoBs.setServidorNFeEmContingencia(model.getStr("filial"), false);
            this.gerarLogProcessamento(lote.getNFe(), "Não é possível enviar notas em contingência");

            this.gerarLogProcessamento(lote.getNFe(),
                    "Servidor SEFAZ " + (servidorSefazAtivo ? "" : "não") + " está ativo");

            this.gerarLogProcessamento(lote.getNFe(),
                    "Envio automático de contingência SVC "
                    + (envioAutomaticoContingenciaSvcAtivo ? "" : "não") + " está ativo");

            this.gerarLogProcessamento(lote.getNFe(),
                    "Servidor de contingência SVC " + (servidorContingenciaSvcAtivo ? "" : "não")
                    + " está ativo");
        }

        return enviarNovamente;
    }

    /**
     * Queries the SVC service status for the contingency type configured for the model's UF. Code
     * 999 is an error; codes for in service and being deactivated both count as available.
     */
    private boolean consultarStatusSVC(Model model) {

        Model tpContingencia = configuracaoBs.obterTipoContingenciaPorEstado(model);
        // model is changed in place: estado becomes the contingency type, which
        // getConsultaStatusUri then uses to choose the endpoint.
        model.add("estado", tpContingencia.getStr("tipocontingencia"));

        model.add("uri", this.configuracaoBs.getConsultaStatusUri(model));

        Model paramConsulta = paramsConsStatus(tpContingencia.getStr("sigla"),
                model.getStr("ambiente"), model.getStr("filial"));

        paramConsulta.add("uri", model.getStr("uri"));

        Model status = configuracaoBs.consultarStatusNfe(paramConsulta);

        // This RuntimeException is caught by prepararContigencia and logged, and SVC is treated as
        // inactive.
        if ("999".equals(status.getStr("code"))) {
            throw new RuntimeException("Não foi possível consultar o status");
        }

        // A service that is being deactivated still counts as available, so a lot can be sent to
        // it.
        return (TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString()
                .equals(status.getStr("code"))
                || TipoSituacaoNfe.SERVICO_EM_DESATIVACAO.toString().equals(status.getStr("code")));
    }

    /**
     * Package-visible builder for the service-status query parameters. siglaUf may be a UF or an
     * SVC acronym.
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
     * Logs the same message for each note, in list order.
     */
    private void gerarLogProcessamento(List<TNFe> nFes, String msg) {

        for (TNFe nf : nFes) {
            gerarLogProcessamento(nf, msg);
        }
    }

    private void gerarLogProcessamento(Model nota, String msg) {
        TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
        Long numTransacao = nota.getLong("numeroTransacao");

        nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, msg);
    }

    private void gerarLogProcessamento(TNFe nf, String msg) {
        TipoNf tipoNf = TipoNf.get(nf.getInfNFe().getIde().getTpNF());

        nfeBs.gerarLogProcessamentoNfe(getNumTransacao(nf), tipoNf, msg);
    }

    /**
     * Finds the transaction by the key digits with index 34 masked, so a note's entry survives a
     * change of tpEmis. A key that was never registered gives null; Long.parseLong then throws
     * NumberFormatException, which is rethrown as a RuntimeException after logging the map
     * contents.
     */
    private Long getNumTransacao(TNFe nfe) {
        try {
            return Long.parseLong(numTransacoes.get(this.obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom
                    .removeNonNumber(nfe.getInfNFe().getId()))));
        } catch (NumberFormatException e) {
            logger.error("Transações do mapa: " + numTransacoes.values());
            logger.error("Identificador para obter o numero de transacao: " + nfe.getInfNFe().getId());
            throw new RuntimeException("Erro ao obter o numero de transação a partir da chave de acesso.");
        }
    }

    /**
     * Returns pending notes grouped by (UF, environment code, branch, emission type). On the way
     * it rejects notes over the resend limit and skips notes with an invalid environment, EPEC
     * notes without a registered link, and EPEC notes whose origin SEFAZ is down.
     */
    private Map<SimplePair, ListModel> agruparNotasEmLotes(ListModel listaNotas) {

        Map<SimplePair, ListModel> cabecalhos = new HashMap<>();

        logger.debug("Agrupamento iniciado");

        // Resend limit, read once for the whole batch.
        Long qtdeParamProcessamentoNFe = nfeBs.obterQuantidadeProcessamentoNFe();

        logger.debug("Parametro qtde reprovado 132: " + qtdeParamProcessamentoNFe);

        for (Model nota : listaNotas) {

            String uf = nota.getStr("siglaUfE");
            Long numTransacao = nota.getLong("numeroTransacao");
            TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
            String ambienteStr = nota.getStr("ambiente");
            String filial = nota.getStr("codigoFilial");
            int tipoEmissao = nota.getInt("tipoEmissao");
            int situacaoNfeEpec = nota.getInt("situacaoNfeEpec");
            Long qtdReprocessamento = nota.getLong("qtdReprocessamentoNfe");

            logger.debug("Parametro qtde da pcnfsaid/pcnfent: " + qtdReprocessamento);

            // A note goes over the limit when its counter is strictly greater: with a limit of 3,
            // a counter of 4 is rejected and 3 is still sent.
            if (qtdReprocessamento > qtdeParamProcessamentoNFe) {
                logger.debug("Entrou para rejeitar as notas");

                this.rejeitarNotaComLimiteDeEnvioExcedido(numTransacao, tipoNf);

                continue;
            }

            // An environment that maps to no TipoAmbiente is logged and skipped. The note is not
            // rejected, so it comes back on the next run.
            TipoAmbiente ambiente = TipoAmbiente.obterPorCodigo(FormatUtils.formatDouble(ambienteStr, 0));
            if (ambiente == null) {
                String msg = "O valor de ambiente '" + ambienteStr + "' na transação " + numTransacao + " é inválido.";
                nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, msg);
                nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Ignorando transação " + numTransacao + " até a próxima iteração");
                continue;
            }

            // EPEC notes are sent only when their event is registered with a link and the origin
            // SEFAZ answers; otherwise they are skipped silently until a later run.
            if (isTipoEmissaoEpec(tipoEmissao)) {
                boolean servidorSefazAtivo;

                logger.debug("Nota de transacao {} {} tem tipo de emissao EPEC", numTransacao, tipoNf);

                // Accepted situations are "event registered with link" and "link prejudiced".
                if (!isContemNotasAEnviarEmEPEC(situacaoNfeEpec)) {
                    logger.debug("Nota de transacao {} {} com tipo de emissao EPEC nao contem notas a enviar", numTransacao,
                            tipoNf);
                    continue; // evento EPEC sem vinculação registrada, nao envia
                }

                // verifica servidor sefaz de origem para epec
                servidorSefazAtivo = verificarServidorSefazAtivo(TUf.fromValue(uf), filial, String.valueOf(ambiente.getCodigo()));
                if (!servidorSefazAtivo) {
                    logger.debug("Servidor da SEFAZ não esta ativo. Parando agrupamento");

                    continue;
                }

                // Shared per-instance flag, overwritten by each note that reaches this point.
                this.setServidorNFeEmEpec(Boolean.TRUE);
            } else {
                this.setServidorNFeEmEpec(Boolean.FALSE);
            }

            this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Processando pelo servidor de ip: " + configuracaoBs.meuIp());
            nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Processando em ambiente de " + ambiente.name());
            // The environment is stored as its numeric code, so different spellings of the same
            // environment end in the same group, provided SimplePair's equality matches on its
            // fields.
            SimplePair chaveLote = new SimplePair(uf, String.valueOf(ambiente.getCodigo()),
                    filial, tipoEmissao);

            // The first note for a key creates its list; later notes are appended in fetch order.
            if (!cabecalhos.containsKey(chaveLote)) {
                cabecalhos.put(chaveLote, Models.newListModel());
            }
            cabecalhos.get(chaveLote).add(nota);
        }
        return cabecalhos;
    }

    /**
     * Clears earlier local errors for the note's transaction, found through numTransacoes.
     */
    private void limparErrosLocais(TNFe nf) {
        TipoNf tipoNf = TipoNf.get(nf.getInfNFe().getIde().getTpNF());

        nfeBs.limparErrosLote(getNumTransacao(nf), (long) tipoNf.getCodigo());
    }

    private void limparErrosLocais(Long numeroTransacao, TipoNf tipoNf) {
        nfeBs.limparErrosLote(numeroTransacao, (long) tipoNf.getCodigo());
    }

    /**
     * Marks each note of a received lot as awaiting return, with receipt number, lot id, status
     * and receipt time, and saves its signed XML.
     */
    private void alteraStatusParaAguardandoRetorno(TRetEnviNFe retornoSefaz, TEnviNFe lote) {
        String recibo = "";
        // A missing receipt group is stored as receipt "0" rather than stopping the update.
        try {
            recibo = retornoSefaz.getInfRec().getNRec();
        } catch (Exception e) {
            logger.debug("Recibo não encontrado, setando recibo para 0", e);
            recibo = "0";
        }
        Date dataRecibo = null;
        try {
            // A receipt time in another format throws a RuntimeException, which envioSefaz
            // catches; the notes are then flagged and reset.
            dataRecibo = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA).parse(retornoSefaz.getDhRecbto());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        String idLote = lote.getIdLote();
        String status = retornoSefaz.getCStat();
        List<TNFe> nfes = lote.getNFe();
        for (TNFe nfe : nfes) {
            String chaveNfe = getNumerosChaveNf(nfe);
            Long numTransacao = getNumTransacao(nfe);
            TNFe.InfNFe infNFe = nfe.getInfNFe();
            TipoNf tipoNf = TipoNf.get(infNFe.getIde().getTpNF());

            nfeBs.atualizarStatus(tipoNf, numTransacao, chaveNfe, recibo, idLote, status, dataRecibo);

            this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Lote recebido pela Sefaz");
            // The note here comes from the signed lot, so the saved XML includes its signature.
            this.salvarXmlAssinado(nfe, numTransacao, tipoNf);
        }
    }

    /**
     * Saves one note's XML after adding the signature namespace and removing the standalone XML
     * header.
     */
    private void salvarXmlAssinado(TNFe nfe, Long numTransacao, TipoNf tipoNf) {
        Model xmlAssinado = Models.newModel();
        xmlAssinado.add("movimento", tipoNf.toString());
        xmlAssinado.add("numTransacao", numTransacao);

        String xml = recepcaoService.getXmlString(nfe);
        // Both rewrites act on the text that recepcaoService serialized.
        xml = XmlUtils.insertNamespaceAssinatura(xml);
        xml = XmlUtils.removeXmlHeaderStandalone(xml);

        xmlAssinado.add("xmlassinado", xml);
        nfeBs.salvarXml(xmlAssinado);
    }

    /**
     * Sends every note of the lot back to pending and empties the lot, so a later send cannot
     * include these notes. A null lot does nothing.
     */
    private void reiniciarNotasNoLoteParaNovoEnvio(TEnviNFe lote) {
        if (lote == null) {
            logger.debug("O lote é nulo. Não há notas para reiniciar.");
            return;
        }

        logger.debug("Reiniciando notas para novo envio: {} notas(s)", lote.getNFe().size());
        List<TNFe> nFes = lote.getNFe();
        Iterator<TNFe> iterator = nFes.iterator();

        // The log line is written after removal; it still works because numTransacoes keeps the
        // note's key.
        while (iterator.hasNext()) {
            TNFe nf = iterator.next();
            this.reiniciarNotaParaNovoEnvio(nf);
            iterator.remove();

            this.gerarLogProcessamento(nf, "Reiniciando nota fiscal para novo envio");
        }
    }

    /**
     * Reset for a header model; no key is passed, unlike the TNFe overload.
     */
    private void reiniciarNotasParaNovoEnvio(Model nota) {
        TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
        Long numTransacao = nota.getLong("numeroTransacao");

        this.nfeBs.reiniciaStatusNotas(tipoNf, numTransacao, null);
        this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Reiniciando nota fiscal para novo envio");
    }

    private void gerarLogProcessamento(TipoNf tipoNf, long numtransacao, String msg) {
        nfeBs.gerarLogProcessamentoNfe(numtransacao, tipoNf, msg);
    }

    /**
     * Resets the transaction and passes the key digits without the "NFe" prefix.
     */
    public void reiniciarNotaParaNovoEnvio(TNFe nf) {
        TipoNf tipoNf = TipoNf.get(nf.getInfNFe().getIde().getTpNF());

        nfeBs.reiniciaStatusNotas(tipoNf, getNumTransacao(nf), getNumerosChaveNf(nf));
    }

    /**
     * Passes the request to recepcaoService as an NF-e service call; its signed lot is then read
     * through getXmlAssinado.
     */
    public TRetEnviNFe enviarLotes(String loteXml, String idLote, TUf estado, String ambiente, String filial,
            final TipoEmissaoNFe tipoEmissao) {
        return recepcaoService.enviar(loteXml, idLote, estado, ambiente, TipoServico.NFE, filial, tipoEmissao);
    }

    /**
     * Returns an empty list for a valid note. Otherwise it copies the validator's errors into a
     * new list before reset, so clearing the validator does not empty the returned list.
     */
    private List<ValidationError> valida(TNFe nf) {
        if (nfeValidator.isValid(nf)) {
            return new ArrayList<>();
        }

        // The copy must come before reset.
        List<ValidationError> erros = new ArrayList<>(nfeValidator.getErros());

        nfeValidator.reset();

        return erros;
    }

    /**
     * Rejects the note with its key, counts it as failed and records every error with its
     * auxiliary code.
     */
    private void registraErrosLocais(TNFe nf, List<ValidationError> erros) {
        TipoNf tipoNf = TipoNf.get(nf.getInfNFe().getIde().getTpNF());

        nfeBs.rejeitarComErroLocal(tipoNf, getNumTransacao(nf), getNumerosChaveNf(nf));
        TotalNfe.adicionarNotaReprovada(nf.getInfNFe().getId());

        for (ValidationError erro : erros) {
            nfeBs.adicionarErroLocal(tipoNf, getNumTransacao(nf), erro.getCode(), erro.getCodigoAuxiliar());
        }
    }

    /**
     * Overload for notes that have no TNFe yet; the rejection is recorded without a key.
     */
    private void registraErrosLocais(TipoNf tipoNf, Long numeroTransacao, List<ValidationError> erros) {

        nfeBs.rejeitarComErroLocal(tipoNf, numeroTransacao, null);
        for (ValidationError erro : erros) {
            nfeBs.adicionarErroLocal(tipoNf, numeroTransacao, erro.getCode(), erro.getCodigoAuxiliar());
        }
    }

    private void registraErroLocal(TipoNf tipoNf, long numeroTransacao, int codigo) {
        nfeBs.rejeitarComErroLocal(tipoNf, numeroTransacao, null);
        nfeBs.adicionarErroLocal(tipoNf, numeroTransacao, codigo, 0l);
    }

    /**
     * Rejects with status NOTA_REPROVADA_LOCAL_MONTAR_LOTE and records the same status code as the
     * error.
     */
    private void registraErroAoMontarLote(TipoNf tipoNf, long numeroTransacao) {
        nfeBs.rejeitarComErroLocal(tipoNf, numeroTransacao, null, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL_MONTAR_LOTE.toString());
        nfeBs.adicionarErroLocal(tipoNf, numeroTransacao, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL_MONTAR_LOTE.getCodigo(), 0l);
    }

    /**
     * Same pattern, using the status for exceeding the resend limit.
     */
    private void registraErroPorTentativaExcedidaEnvio(TipoNf tipoNf, long numeroTransacao) {
        nfeBs.rejeitarComErroLocal(tipoNf, numeroTransacao, null, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL_EXCEDER_LIMITE_ENVIO.toString());
        nfeBs.adicionarErroLocal(tipoNf, numeroTransacao, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL_EXCEDER_LIMITE_ENVIO.getCodigo(), 0l);
    }

    /**
     * Removes every "NFe" occurrence, leaving the 44 key digits.
     */
    private String getNumerosChaveNf(TNFe nf) {
        return nf.getInfNFe().getId().replaceAll("NFe", "");
    }

    /**
     * Removes, through the iterator, each note the validation rejects; the others stay in their
     * original order.
     */
    private void removeNotasComErroDoLote(String codFilial, TEnviNFe lote, LoteValidation loteValidation) {
        List<TNFe> nFes = lote.getNFe();

        Iterator<TNFe> iterator = nFes.iterator();
        while (iterator.hasNext()) {
            TNFe tnFe = iterator.next();
            if (!loteValidation.validateNfe(tnFe)) {
                iterator.remove();
            }
        }
    }

    /**
     * Wrapper around criarLote in normal mode (false) that logs the input headers and the
     * resulting size; null comes back only for an empty header list.
     */
    private TEnviNFe preencherLote(ListModel listModel) {
        TEnviNFe lote = null;
        logger.debug("{} notas para criar lote", listModel.size());
        logger.debug(listModel.toString());

        lote = criarLote(listModel, false);
        logger.debug("Lote criado: {} com notas", (lote == null ? 0 : lote.getNFe().size()));

        return lote;
    }

    /**
     * Order matters: the note is first marked in processing, then its send counter and its counter
     * toward rejection are increased. The second counter is the one agruparNotasEmLotes checks
     * against the limit.
     */
    private void mudarStatusParaEmProcessamento(Model nota) {
        TipoNf tipoNf = TipoNf.get(nota.getDou("movimento").intValue());
        Long numTransacao = nota.getLong("numeroTransacao");

        logger.debug("Iniciando processamento da nota");
        logger.debug("numtransacao: {} tipoNf {}", numTransacao, tipoNf);
        this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Iniciando processamento da nota");
        // The empty third argument means no key has been assigned yet.
        this.nfeBs.adicionaEmProcessamento(tipoNf, numTransacao, "");
        this.nfeBs.atualizarTentativaEnvio(tipoNf, String.valueOf(numTransacao));
        this.nfeBs.atualizarTentativaEnvioParaRejeicao(tipoNf, String.valueOf(numTransacao));
    }

    /**
     * Fetches at most lot size × thread count notes, which is the most dividirLotesEnvio can send
     * in one run.
     */
    private ListModel buscarNotasEnviar() {
        final int qtdeDocumentos = (int) this.configuracaoBs.getQuantidadeDocumentoPorLote()
                * this.configuracaoBs.getNumeroThreadsNFe();

        final int quantidadeDias = (int) configuracaoBs.getQuantidadeDias(); //utilizado na rotina 132

        Model params = Models.newModel().add("nomeParametro", "QTDEDIASBUSCANFE");

        final int quantidadeDiasParam132 = configuracaoBs.obterParamFilialComoNumber(params).getInt("resultado");

        // Copies the local day count into branch parameter QTDEDIASBUSCANFE for branch "99"
        // whenever they differ, so both hold the same value.
        if (quantidadeDias != quantidadeDiasParam132) {
            this.configuracaoBs.atualizarConfiguracaoParamFilial("99", "QTDEDIASBUSCANFE", quantidadeDias);

        }

        final TipoOrdemProcessamentoNfe ordenacao = TipoOrdemProcessamentoNfe.getBySigla(configuracaoBs.getSiglaOrdenacaoNfe());

        // Order of the results follows the configured ordering acronym.
        return nfeBs.getCabecalhos(1, quantidadeDias, qtdeDocumentos, ordenacao);
    }

    /**
     * Builds the purchase group when parameter GERARNUMPEDGRUPOCOMPRA is "S" and the client order
     * number is present, or when integradora is "9". If the parameter query fails, only the
     * integradora rule applies.
     */
    private TNFe.InfNFe.Compra getCompra(Model model) {
        Model params = Models.newModel();
        params.add("nomeParametro", "GERARNUMPEDGRUPOCOMPRA");
        params.add("codigoFilial", model.getStr("codigoFilial"));

        Model gerarXpedCompra = Models.newModel();
        try {
            gerarXpedCompra = this.configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao buscar valor do parâmetro 'GERARNUMPEDGRUPOCOMPRA'.", e.getMessage());
        }

        // A commitment number is added only when present; otherwise only xPed is set.
        if (("S".equals(gerarXpedCompra.getStr("resultado")) && !StringUtilsCustom.isEmpty(model.getStr("numPedidoCli")))
                || (ValidatorUtils.notEmpty(model.getStr("integradora")) && model.getStr("integradora").equals("9"))) {
            String numEmpenho = model.getStr("numempenho");
            TNFe.InfNFe.Compra compra = new TNFe.InfNFe.Compra();
            compra.setXPed(model.getStr("numPedidoCli"));
            if (!StringUtilsCustom.isEmpty(numEmpenho)) {
                compra.setXNEmp(numEmpenho);
            }
            return compra;
        }

        return null;
    }

    /**
     *
     * Componentes de Identificação da NFe
     *
     */
    private TNFe.InfNFe criarInfNfe(Model model) {
        // Builds the infNFe group. The order of steps matters: ide comes before references and
        // authorised downloads, emit and dest before the sharing decision, taxes and sharing
        // before the items, items before totals and the finality rule, and totals before payment,
        // which reads vNF.
        TNFe.InfNFe infNFe = new TNFe.InfNFe();
        infNFe.setVersao("4.00");

        DadosAuxiliaresWinthor dadosWinthor = NotaFiscalConverter.getDadosAuxiliaresWinthor(model);

        long numTransacao = dadosWinthor.getCodigoCabecalho();
        TipoNf tipoNf = TipoNf.get(dadosWinthor.getTipoNf());
        String ambiente = model.getStr("ambiente");
        String codFilial = model.getStr("codigoFilial");
        String codcli = model.getStr("codigoCli");
        String condvenda = model.getStr("tipovenda");
        String tipodescarga = model.getStr("tipodescarga");
        String tipoemissao = model.getStr("tipoEmissao");

        this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Buscando as informações da NF");

        // EPEC notes carry their registration time so that the key and dates can use it.
        if (TipoEmissao.EPEC.getCodigoStr().equals(tipoemissao)) {
            Model modelRegistroEpec = this.nfeBs.obterDataRegistroEpec(numTransacao, tipoNf.toString());
            Date dataHoraEpec = modelRegistroEpec.getDate("datahoraregistroepec");
            model.add("datahoraregistroepec", dataHoraEpec);
        }

        // Products are loaded here for the converters; preencherDetalhamento loads them again for
        // the items.
        model.add("listaprodutos", this.nfeBs.getProdutos(dadosWinthor.getCodigoCabecalho(), tipoNf));

        TNFe.InfNFe.Ide ide = NotaFiscalConverter.getIde(model);
        infNFe.setIde(ide);

        // Reads tpNF from the ide set just above; errors are logged and ignored, leaving no
        // references.
        preencherNotaReferenciada(infNFe, numTransacao);

        TNFe.InfNFe.Emit emit = NotaFiscalConverter.getEmit(model);
        infNFe.setEmit(emit);

        TNFe.InfNFe.Dest dest = NotaFiscalConverter.getDest(model);
        infNFe.setDest(dest);

        // Ainda não é utilizado.
        infNFe.setRetirada(null);
        infNFe.setAvulsa(null);

        // The technical-responsible group is added only when the branch parameter asks for it.
        if (deveGerarGrupoResponsavelTecnico(codFilial)) {
            infNFe.setInfRespTec(NotaFiscalConverter.getRespTec());
        }

        // Must run before the items are built, since it recalculates PIS/COFINS and ICMS relief
        // for the transaction.
        parseCalcPisCofins(
                numTransacao, tipoNf, condvenda, tipodescarga);

        TLocal entrega = NotaFiscalConverter.getEntrega(model);
        infNFe.setEntrega(entrega);

        TLocal retirada = NotaFiscalConverter.getRetirada(model);
        infNFe.setRetirada(retirada);

        // Reads finNFe and nNF from ide, so it has to follow getIde.
        preencherAutXML(infNFe, tipoNf, codFilial, codcli, numTransacao);

        Model params = Models.newModel();
        params.add("nomeParametro", "GERARINFOCESTNFE");
        params.add("codigoFilial", "99");
        Model gerarInfoCestNfe = Models.newModel();
        try {
            gerarInfoCestNfe = this.configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao obter o parametro GERARINFOCESTNFE", e);
        }
        // Parameter GERARINFOCESTNFE is always read for branch "99"; a failed read counts as "N".
        boolean isGerarInfoCestNfe = "S".equals(gerarInfoCestNfe.getStr("resultado"));
        dadosWinthor.setGeraCodigoCest(isGerarInfoCestNfe);

        nfeBs.obterCodigoCEST(tipoNf.toNumber(), numTransacao);

        boolean operConsumidorFinal = "1".equals(
                infNFe.getIde().getIndFinal());

        /*
         * Partilha ICMS
         *
         */
        boolean operSimplesNacional = "1"
                .equals(model.getStr("crt"));

        // First decision on interstate ICMS sharing, from the emission date, destination and
        // whether the buyer is a final consumer. The two overrides below can only turn it off.
        boolean deveGerarPartilhaIcms = NotaFiscalConverter.deveGerarPartilhaIcms(dadosWinthor.
                getDataEmissao(), infNFe, operConsumidorFinal);
        dadosWinthor.setCabecalhoPartilhaIcms(deveGerarPartilhaIcms);
        dadosWinthor.setSimplesNacional(operSimplesNacional);

        // Outgoing SP-to-SP notes whose transaction has CFOP 5929 lose sharing, and idDest is
        // forced to internal ("1").
        if (tipoNf.equals(TipoNf.SAIDA)) {
            TUf tUFEmitente = infNFe.getEmit().getEnderEmit().getUF();
            if (TUf.SP.equals(tUFEmitente)) {
                Model busca = new Model();
                busca.add("numTransacao", numTransacao);
                if (TUf.SP.equals(TUf.fromValue(model.getStr("siglaUfEnt")))
                        && nfeBs.getExisteCFOP5929(busca)) {
                    dadosWinthor.setCabecalhoPartilhaIcms(false);
                    // Operacao interna para sp, nao tem partilha mas tem o idDest = 1
                    infNFe.getIde().setIdDest("1");
                }
            }
        }

        // partilha icms para as notas de entrada
        if (tipoNf.equals(TipoNf.ENTRADA) && !CollectionUtils.isEmpty(infNFe.getIde().getNFref())) {
            // Only the first referenced key is checked. When its outgoing transaction has matching
            // entries, the incoming note gets no sharing.
            boolean retorno = validarNotaEntradaComReferenciaParaPartilha(infNFe.getIde().getNFref().get(0).getRefNFe());
            if (retorno) {
                dadosWinthor.setCabecalhoPartilhaIcms(false);
            }
        }

        // The calculation runs only when the header still wants sharing and nfeBs agrees for this
        // transaction.
        if (dadosWinthor.isCabecalhoPartilhaIcms() && nfeBs.deveCalcularPartilha(tipoNf.toNumber(), numTransacao, operSimplesNacional)) {
            nfeBs.calcularIcmsPartilha(tipoNf.toNumber(), numTransacao, dadosWinthor,
                    operSimplesNacional);
        }

        nfeBs.processarBeneficioFiscal(numTransacao, tipoNf.toString(), nfeBs.isNotaPreFaturada(numTransacao));
        // Builds the items; it also sets the CFOP 1949/2949 flag tested just after.
        preencherDetalhamento(infNFe, dadosWinthor,
                ambiente);

        // The flag holds the value for the last product with a CFOP, as preencherDetalhamento sets
        // it.
        if (dadosWinthor.getExisteCFOP19492949()) {
            this.parseFinalidadeCfopOutrasEntradas(model,
                    dadosWinthor, ide);
        }

        // Additional information is filled before the totals.
        preencherInfAdicional(infNFe, dadosWinthor, model);

        preencherRodape(infNFe, dadosWinthor);

        // Export group only for outgoing notes with idDest "3".
        boolean nfSaida = ide.getTpNF().equals("1");
        boolean nfExportacao = ide.getIdDest().equals("3");

        if (nfSaida && nfExportacao) {
            infNFe.setExporta(NotaFiscalConverter.getExporta(model));
        }

        // Não é utilizado.
        infNFe.setCana(null);
        infNFe.setCompra(getCompra(model));

        // Must follow the ide fill, since the invoice number is read from nNF.
        preencherCobranca(infNFe, dadosWinthor);

        boolean semPagamento = FormaPagamento.SEM_PAGAMENTO.toString().equals(model.getStr(
                "codcobsefaz"));

        // When codcobsefaz equals SEM_PAGAMENTO no payment list is fetched.
        preencherFormaDePagamento(infNFe, dadosWinthor, semPagamento);

        return infNFe;
    }

    private void parseFinalidadeCfopOutrasEntradas(Model model, DadosAuxiliaresWinthor dadosWinthor,
            TNFe.InfNFe.Ide ide) {

        // finNFe becomes return (devolução) for a non-contributor final consumer in homologation,
        // or in production after the CFOP cutoff date.
        if ((ide.getTpAmb().equals(DocfiscalEnums.TipoAmbiente.HOMOLOGACAO.getCodigoStr()) || ((ide.getTpAmb().equals(DocfiscalEnums.TipoAmbiente.PRODUCAO.getCodigoStr())) && isPeriodoVigenciaCFOP19492949()))
                && "N".equals(model.getStr("contribuinte")) && "S".equals(model.getStr("consumidorFinal"))) {
            ide.setFinNFe(TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr());
        }

    }

    /**
     * Incoming notes with a return-type unloading get PIS/COFINS return calculation. Outgoing
     * notes other than sale type "DF" get ICMS relief and PIS/COFINS output calculation.
     */
    private void parseCalcPisCofins(long numTransacao, TipoNf tipoNf, String tipoVenda, String tipoDescarga) {
        TipoDevolucao tipoDevolucao = TipoDevolucao.obterPorTipoDescarga(tipoDescarga);
        if (tipoNf.equals(TipoNf.ENTRADA)) {
            if (tipoDevolucao != null) {
                nfeBs.calcularPisCofinsDevolucao(numTransacao);
            }
        } else {
            if (!tipoVenda.equalsIgnoreCase("DF")) {
                nfeBs.calcularDesoneracaoICMS(numTransacao);
                nfeBs.calcularPisCofinsSaida(numTransacao);
            }
        }
    }

    /**
     * Cria um lote com as notas informadas. As notas com erro são removidas
     * da lista.
     */
    public TEnviNFe criarLote(ListModel headers, boolean estaModoScan) {

        // Converts each header into a TNFe with its key and registers it in numTransacoes. Failing
        // headers are rejected with their own codes and removed from the list passed in. An empty
        // or null list returns null; a failure to get a lot id returns an empty lot.
        TEnviNFe lote = new TEnviNFe();
        Set<Long> transacoesARemover = new HashSet<>();

        // CollectionUtils.isEmpty treats null like an empty list, so both end at the final return
        // null.
        if (!CollectionUtils.isEmpty(headers)) {

            try {
                // Sets version, indSinc "0" and a new lot id. On failure the still-empty lot is
                // returned, so no note is rejected.
                this.gerarIdLote(lote);
            } catch (Exception e) {
                logger.debug("Erro inesperado ao tentar preparar lote para preenchimento", e);
                this.reiniciarNotasNoLoteParaNovoEnvio(lote);
                return lote;
            }

            for (Model model : headers) {
                // The wrapper is reassigned inside the loop; values added below go to the wrapper.
                model = new ModelWrapper(model);

                TipoNf tipoNf = TipoNf.get(model.getDou("movimento").intValue());
                Long numTransacao = model.getLong("numeroTransacao");

                boolean gerarCodigoNumericoAleatorio = true;

                try {
                    try {
                        // dhEmi and dhSaiEnt are converted to the UF's time zone. Any failure
                        // leaves both null rather than rejecting the note.
                        String novoDhEmi = this.configTimeZone.
                                getDhEmiTimeZone(new SimpleDateFormat(
                                                DateUtils.PATTERN_DATA_HORA_TIMEZONE).
                                        format(model.getDate("dataHoraEmissao")), model.getStr(
                                                "siglaUfE"));
                        model.add("novoDhEmi", novoDhEmi);

                        // Data de Saida (Fato gerador do ICMS)
                        Date dataSaida = model.getDate("dataHoraEntrega");

                        if (dataSaida != null) {
                            String novoDhEmiEntrega = this.configTimeZone.
                                    getDhEmiTimeZone(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE)
                                            .format(dataSaida), model.getStr(
                                                    "siglaUfE"));
                            model.add("novoDhEmiEntrega", novoDhEmiEntrega);
                        }

                    } catch (Exception e) {
                        logger.error("Erro ao gerar novo dhEmi", e);
                        model.add("novoDhEmi", null);
                        model.add("novoDhEmiEntrega", null);
                    }

                    int condvenda = model.getInt("condvenda");
                    int tipoEmissao = model.getInt("tipoEmissao");
                    // A prebuilt TV14 key is used only for condvenda 14 with tipoEmissao 5.
                    boolean chaveGeradaTV14 = (condvenda == 14 && tipoEmissao == 5);
                    logger.debug("condvenda: " + condvenda);
                    logger.debug("tipoEmissao: " + tipoEmissao);
                    logger.debug("Chave de acesso gerada TV14: " + model.getStr("chavegeradatv14"));
                    logger.debug("Chave de acesso gerada TV14: " + chaveGeradaTV14);

                    TNFe.InfNFe infNFe = criarInfNfe(model);

                    TNFe nfe = criarNfe(infNFe, model, gerarCodigoNumericoAleatorio, chaveGeradaTV14);

                    String chaveNfe = StringUtilsCustom.removeNonNumber(infNFe.getId());

                    // The key must be 44 digits, otherwise the note is rejected with code 614.
                    // Example: an Id of "NFe" plus 44 digits passes, while a key cut to 43 digits
                    // fails.
                    if (StringUtilsCustom.isEmpty(chaveNfe) || (chaveNfe.length() != 44)) {
                        this.limparErrosLocais(numTransacao, tipoNf);
                        this.registraErroLocal(tipoNf, numTransacao, 614);

                        logger.debug("Ocorreu um erro ao gerar a Chave NF-e: {}", chaveNfe);

                        this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                                "Ocorreu um erro na geração da Chave NF-e: " + infNFe.getId());
                        transacoesARemover.add(numTransacao);
                        continue;
                    }

                    model.add("chavenfe", chaveNfe);
                    logger.debug("Chave NF-e gerada: {}", chaveNfe);
                    TotalNfe.adicionarNotaProcessada(chaveNfe);

                    // Registration here makes the note reachable by getNumTransacao for every
                    // later step.
                    numTransacoes.put(this.obterChaveDeAcessoSemTipoDeEmissao(chaveNfe), Long.toString(numTransacao));

                    this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                            "Nota fiscal: " + chaveNfe + " adicionada no lote: " + lote.getIdLote());

                    lote.getNFe().add(nfe);

                } catch (CodigoCestException e) {
                    // The auxiliary error code is parsed from the cause's message, so these
                    // exceptions must carry a cause whose message is a number.
                    this.limparErrosLocais(numTransacao, tipoNf);
                    this.nfeBs.rejeitarComErroLocal(tipoNf, numTransacao, null, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL.toString());
                    this.nfeBs.adicionarErroLocal(tipoNf, numTransacao, TipoSituacaoNfe.CODIGO_CEST_INVALIDO
                            .getCodigo(), Long.parseLong(e.getCause().getMessage()));
                    transacoesARemover.add(numTransacao);
                    this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                            "Nota fiscal com código do CEST inválido:" + e.getMessage());
                    logger.error("Nota fiscal com código do CEST inválido: {}", e.getMessage());
                } catch (IcmsPartilhaException e) {
                    this.limparErrosLocais(numTransacao, tipoNf);
                    this.nfeBs.rejeitarComErroLocal(tipoNf, numTransacao, null, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL.toString());
                    this.nfeBs.adicionarErroLocal(tipoNf, numTransacao, TipoSituacaoNfe.ICMS_PARTILHA_INVALIDA
                            .getCodigo(), Long.parseLong(e.getCause().getMessage()));
                    transacoesARemover.add(numTransacao);
                    this.nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf,
                            "Nota fiscal com partilha de ICMS inválida:" + e.getMessage());
                    logger.error("Nota fiscal com partilha de ICMS inválida: {}", e.getMessage());
                } catch (Exception e) {
                    // Any other build error gets the lot-building status. The header is removed
                    // and handled no further in this run.
                    this.limparErrosLocais(numTransacao, tipoNf);
                    this.registraErroAoMontarLote(tipoNf, numTransacao);
                    transacoesARemover.add(numTransacao);
                    logger.error("Exceção ao montar o lote:", e);
                }

            }

            // Removal is deferred so that the for-each loop over headers stays valid.
            if (!CollectionUtils.isEmpty(transacoesARemover)) {
                for (Long numeroTransacao : transacoesARemover) {
                    this.removerTransacoesReprovadas(numeroTransacao, headers);
                }
            }

            return lote;
        }

        // Reached only for a null or empty header list.
        return null;
    }

    /**
     * Obtém o próximo identificador de lote e o atribui ao lote
     */
    private String gerarIdLote(TEnviNFe lote) {

        // Fixed version and asynchronous mode ("0") for every lot.
        lote.setVersao("4.00");
        lote.setIndSinc("0");

        String idLote = this.nfeBs.buscarProximoIdLote().toString();

        lote.setIdLote(idLote);
        return idLote;
    }

    /**
     * Cria a NF-e a partir das informações da nota e gera a chave de acesso e
     * o dígito verificador.
     */
    private TNFe criarNfe(TNFe.InfNFe infNFe, Model model, boolean codNumericoAleatorio,
            boolean chaveGeradaTV14) {

        TNFe nfe = new TNFe();

        nfe.setInfNFe(infNFe);

        String chave = null;
        String cdv = null;

        String prefix = "NFe";

        // Three ways to build the key: EPEC uses the emission date and stored numeric code, TV14
        // reuses a prebuilt key when one exists, and all other notes use the default generation.
        // EPEC and default both persist the numeric code.
        if (model.getStr("tipoEmissao").equals(TipoEmissao.EPEC.getCodigoStr())) {

            chave = NfeUtils.generateId(nfe, false, model.getDate("dataHoraEmissao"), model.getStr("codigoNumericoChave"));
            nfeBs.gravarCodigoNumericoChave(Long.parseLong(model.getStr("numTransacao")),
                    TipoNf.get(model.getDou("movimento").intValue()).toString(),
                    NfeUtils.getCodigoNumericoChave(chave));
            cdv = obterCdvPadrao(chave);

        } else if (chaveGeradaTV14) {

            // A prebuilt TV14 key is split into 43 digits and the check digit at index 43.
            logger.debug("Chave TV14: " + model.getStr("chavenfetv14"));

            String chaveTV14 = model.getStr("chavenfetv14");

            // Without a prebuilt key, TV14 notes fall back to default generation.
            if (!StringUtilsCustom.isEmpty(chaveTV14)) {
                chave = chaveTV14.substring(0, 43);
                cdv = String.valueOf(chaveTV14.charAt(43));
            } else {
                chave = this.obterChavePadrao(nfe, Long.parseLong(model.getStr("numTransacao")),
                        TipoNf.get(model.getDou("movimento").intValue()).toString(), model.getStr("codigoNumericoChave"));
                cdv = this.obterCdvPadrao(chave);
            }

            // cNF is the 8-digit numeric code at indexes 35–42 of the key, so ide matches the key
            // used.
            infNFe.getIde().setCNF(chave.substring(35, 43));

        } else {

            chave = this.obterChavePadrao(nfe, Long.parseLong(model.getStr("numTransacao")),
                    TipoNf.get(model.getDou("movimento").intValue()).toString(), model.getStr("codigoNumericoChave"));
            cdv = this.obterCdvPadrao(chave);
        }

        // Id is "NFe" plus the 43-digit key and the check digit, 47 characters in all.
        infNFe.setId(prefix + chave + cdv);
        infNFe.getIde().setCDV(cdv);

        return nfe;
    }

    /**
     * Generates the key from the note's data and the supplied numeric code, then saves the numeric
     * code taken back from the key for the transaction.
     */
    private String obterChavePadrao(TNFe nfe, Long transacao, String movimento, String codNumerico) {
        String chave = NfeUtils.generateId(nfe, false, null, codNumerico);

        nfeBs.gravarCodigoNumericoChave(transacao, movimento, NfeUtils.getCodigoNumericoChave(chave));

        return chave;
    }

    /**
     * Check digit of the 43-digit key, as text.
     */
    private String obterCdvPadrao(String chave) {
        return String.valueOf(NfeUtils.getDigitoVerificador(chave));
    }

    /**
     * Totalizadores globais e informações de transporte da nota fiscal.
     *
     * @param infNFe
     * @param dadosWinthor
     */
    private void preencherRodape(TNFe.InfNFe infNFe, DadosAuxiliaresWinthor dadosWinthor) {

        String tpNF = infNFe.getIde().getTpNF();
        int iTpNf = NumberUtils.toInt(tpNF);
        // indIEDest "9" marks a non-contributor; totals receive the opposite as contribuinte.
        boolean naoContribuinte = infNFe.getDest().getIndIEDest().equals("9");

        // Footer totals are read for the transaction and movement.
        Model rodapeModel = new ModelWrapper(this.nfeBs.getRodape(dadosWinthor.getCodigoCabecalho(), iTpNf));

        logger.debug("Buscando rodapé da nota fiscal");
        Double totalFCPRet = 0.0;
        // Soma os valores de vFCPSTRet dos grupos ICMS60 e ICMSSN500 dos itens da nota

        for (TNFe.InfNFe.Det det : infNFe.getDet()) {
            // Sums retained FCP-ST over items in ICMS60 or ICMSSN500: two items with 1.50 and 2.25
            // give 3.75, and empty values count as 0.
            List<JAXBElement<?>> content = det.getImposto().getContent();
            for (JAXBElement<?> jaxbElement : content) {
                Object element = jaxbElement.getValue();
                Class<?> elementType = jaxbElement.getDeclaredType();
                // Only the ICMS element inside imposto is inspected; other tax elements are
                // ignored.
                if (elementType == TNFe.InfNFe.Det.Imposto.ICMS.class) {
                    TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) element;

                    if (ValidatorUtils.notNull(icms)) {
                        if (ValidatorUtils.notNull(icms.getICMS60())) {
                            totalFCPRet += StringUtilsCustom.isEmpty(icms.getICMS60().getVFCPSTRet()) ? 0d : Double.valueOf(icms.getICMS60().getVFCPSTRet());
                        } else if (ValidatorUtils.notNull(icms.getICMSSN500())) {
                            totalFCPRet += StringUtilsCustom.isEmpty(icms.getICMSSN500().getVFCPSTRet()) ? 0d : Double.valueOf(icms.getICMSSN500().getVFCPSTRet());

                        }

                    }

                }

            }
        }
        // Must be added before getTotal reads rodapeModel.
        rodapeModel.add("totalFcpStRetPcest", totalFCPRet);

        rodapeModel.add("contribuinte", !naoContribuinte);
        TNFe.InfNFe.Total total = NotaFiscalConverter.getTotal(rodapeModel, dadosWinthor);
        infNFe.setTotal(total);

        // Transport needs finality, interstate status, whether any fuel item exists and the
        // vehicle-group parameter.
        boolean operacaoInterestadual = "2".equals(infNFe.getIde().getIdDest());

        String finalidadeNFe = infNFe.getIde().getFinNFe();

        boolean possuiAnp = veificarSeNotaTemCombustivel(infNFe);

        Model params = Models.newModel();
        params.add("nomeParametro", "GERARINFTRANSPNFE");
        params.add("codigoFilial", dadosWinthor.getCodFilial());
        Model resultadoParametro = Models.newModel();
        try {
            resultadoParametro = this.configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao consultar parâmetro 'GERARINFTRANSPNFE' para a filial: " + dadosWinthor.getCodFilial(), e);
        }
        // A failed parameter read counts as "N", so no vehicle group.
        boolean gerarGrupoVeicTransp = "S".equals(resultadoParametro.getStr("resultado"));

        TNFe.InfNFe.Transp transp = NotaFiscalConverter.getTransp(rodapeModel, finalidadeNFe,
                operacaoInterestadual, possuiAnp, gerarGrupoVeicTransp);
        infNFe.setTransp(transp);
    }

    /**
     * True when any item has a fuel (comb) group. Errors give false.
     */
    private boolean veificarSeNotaTemCombustivel(TNFe.InfNFe infNFe) {

        try {
            logger.debug("Verificando se nota possui algum produto do tipo combustível");
            TipoNf.get(infNFe.getIde().getTpNF());
            boolean temProdCombustivel = false;

            for (TNFe.InfNFe.Det prod : infNFe.getDet()) {
                if (prod.getProd().getComb() != null) {
                    temProdCombustivel = true;
                    break;
                }
            }
            return temProdCombustivel;
        } catch (Exception e) {
            logger.debug("", e);
            return false;
        }
    }

    /**
     * Adds referenced documents to ide. Errors are swallowed, so a note can go without references.
     */
    private void preencherNotaReferenciada(TNFe.InfNFe infNFe, long numTransacao) {
        try {
            logger.debug("Buscando referencias da nota fiscal");
            final TipoNf tipoNf = TipoNf.get(infNFe.getIde().getTpNF());

            infNFe.getIde().getNFref().addAll(
                    NotaFiscalConverter.getNfref(nfeBs.getNotaReferenciada(tipoNf, numTransacao),
                            infNFe.getIde()));

        } catch (Exception e) {
            logger.debug("", e);
        }
    }

    /**
     * Detalhamento da nota Fiscal.
     */
    private void preencherDetalhamento(TNFe.InfNFe infNFe, DadosAuxiliaresWinthor dadosWinthor,
            String ambiente) {

        // Builds numbered items from the transaction's products. It also sets the CFOP 1949/2949
        // flag, the ICMS flags for CST 60/500, and a one-time IPI framing write.
        final TipoNf movimento = TipoNf.get(dadosWinthor.getTipoNf());
        final long numTransacao = dadosWinthor.getCodigoCabecalho();
        ListModel produtoListModel = nfeBs.getProdutos(dadosWinthor.getCodigoCabecalho(), movimento);
        int i = 0;
        logger.debug("Buscando produtos da nota fiscal");

        // Cleared first so that the item numbers start at 1.
        infNFe.getDet().clear();
        boolean passouNoEnquadramento = false;

        for (Model produtoModel : produtoListModel) {

            if (ValidatorUtils.notNull(produtoModel.getStr("cfop"))) {
                // The flag is overwritten for each product with a CFOP, so the last such product
                // decides it: 1949 "ED" then 5102 ends false.
                if ((produtoModel.getStr("cfop").equals("1949") && "ED".equals(produtoModel.getStr("codOperacao")))
                        || (produtoModel.getStr("cfop").equals("2949") && "ED"
                        .equals(produtoModel.getStr("codOperacao")))) {
                    dadosWinthor.setExisteCFOP19492949(true);
                } else {
                    dadosWinthor.setExisteCFOP19492949(false);
                }
            }
            produtoModel.add("ambiente", ambiente);
            // A blank or non-numeric CST reads as 0, which matches neither 60 nor 500.
            int cst = NumberUtils.toInt(produtoModel.getStr("situacaoTributaria").trim(), 0);

            // Effective ICMS only for outgoing, in-state sales to non-contributor final consumers;
            // retained ST for contributors.
            if (TipoSituacaoTributariaICMSSN.SITUACAO60.getCodigo() == cst
                    || TipoSituacaoTributariaICMSSN.SITUACAO500.getCodigo() == cst) {

                boolean consumidorFinal = infNFe.getIde().getIndFinal().equals("1");
                boolean naoContribuinte = infNFe.getDest().getIndIEDest().equals("9");
                boolean tipomov = "S".equals(movimento.toString());
                boolean operacaoEstadual = infNFe.getIde().getIdDest().equals("1");

                produtoModel.add("isGerarIcmsEfetivo", consumidorFinal && naoContribuinte && tipomov && operacaoEstadual);
                produtoModel.add("isGerarSTRetido", !naoContribuinte);

            }

            // The description is saved with the item number it will get, i + 1, before i is
            // incremented.
            this.inserirDescricaoProdutoNaMovimentacao(numTransacao, produtoModel, i + 1);
            TNFe.InfNFe.Det detalhamento = NotaFiscalConverter.getDetalhamento(produtoModel, infNFe, dadosWinthor);
            i++;
            detalhamento.setNItem(String.valueOf(i));
            infNFe.getDet().add(detalhamento);

            // gravar enquadramento do IPI na nota
            if (ValidatorUtils.isNull(produtoModel.getStr("codenquadramentoipi")) && !passouNoEnquadramento) {
                // The framing is saved at most once per note, on the first product without an IPI
                // framing code.
                passouNoEnquadramento = true;
                this.nfeBs.gravarEnquadramentoIPI(numTransacao, movimento.toString());
            }
        }
    }

    /**
     * Saves the product's description against its item number in the movement.
     */
    private void inserirDescricaoProdutoNaMovimentacao(long numTransacao, Model produtoModel,
            int nItem) {

        Model inserirDescricao = Models.newModel();
        inserirDescricao.add("descricaonfe", produtoModel.getStr("produto"));
        inserirDescricao.add("codprod", produtoModel.getLong("codprod"));
        inserirDescricao.add("numseq", produtoModel.getInt("numeroSequencia"));
        inserirDescricao.add("numtransacao", numTransacao);
        inserirDescricao.add("nitem", nItem);

        this.nfeBs.inserirDescProdutoNaMovimentacao(inserirDescricao);
    }

    /**
     * Informar para a Sefaz que seus clientes podem fazer download do xml
     *
     * @param infNFe
     */
    private void preencherAutXML(TNFe.InfNFe infNFe, TipoNf tipoNf, String codfilial, String codcli,
            long numtransacao) {
        try {
            logger.debug("Buscando Autorizados para download");

            String numnota = infNFe.getIde().getNNF();
            String movimento = tipoNf.toString();
            String tipocliFornec = "";
            // Clients ("C") for outgoing notes and suppliers ("F") for incoming ones; a return
            // swaps them.
            tipocliFornec = (movimento.equals("S")) ? "C" : "F";

            // Must follow the ide fill, since finNFe decides the swap.
            if (infNFe.getIde().getFinNFe().equals(DocfiscalEnums.TipoFinalidadeEmissao.DEVOLUCAO.getCodigoStr())) {
                if (movimento.equals("S")) {
                    tipocliFornec = "F";
                } else {
                    tipocliFornec = "C";
                }
            }
            // Pre-invoicing is passed as "S"/"N" to the query that lists authorised downloaders.
            String prefat = this.nfeBs.isPrefat(numtransacao) ? "S" : "N";
            logger.debug("Variaveis preencherAutXML: numnota: {} movimento: {} codfilial:"
                    + " {} tipocliFornec: {} codclifornec: {} numtransacao: {} prefat: {}",
                    numnota, movimento, codfilial, tipocliFornec, codcli, numtransacao, prefat);

            ListModel listModel = this.nfeBs.getAutDownload(codfilial, tipocliFornec, codcli, movimento, numtransacao, prefat);

            for (Model model : listModel) {
                TNFe.InfNFe.AutXML autXml = new TNFe.InfNFe.AutXML();

                String cnpjAutoriza = model.getStr("cgcautorizaxml");
                String cnpj = model.getStr("cgc");
                cnpjAutoriza = StringUtilsCustom.removeNonNumber(cnpjAutoriza);
                cnpj = StringUtilsCustom.removeNonNumber(cnpj);
                // The authorised-XML document wins over the registry document when present.
                String cnpjEnv = (cnpjAutoriza.isEmpty() ? cnpj : cnpjAutoriza);
                cnpjEnv = StringUtilsCustom.removeNonNumber(cnpjEnv);
                logger.debug("CNPJ/CPF autorizado: {}", cnpjEnv);

                // Non-CNPJ values are stored as CPF.
                if (NfeUtils.isCnpj(cnpjEnv)) {
                    autXml.setCNPJ(cnpjEnv);
                } else {
                    autXml.setCPF(cnpjEnv);
                }
                infNFe.getAutXML().add(autXml);
            }
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao gerar autorização de download de XML", e);
        }
    }

    /**
     * Preenche informações de cobranças da Nota Fiscal.
     *
     * @param infNFe
     */
    private void preencherCobranca(TNFe.InfNFe infNFe, DadosAuxiliaresWinthor dadosWinthor) {

        // Builds the billing group from the instalments, the invoice number and the branch setting
        // for financial discount.
        String movimento = TipoNf.get(dadosWinthor.getTipoNf()).toString();

        ListModel listModel = nfeBs.getParcelas(dadosWinthor
                .getCodigoCabecalho(), movimento);

        String nF = infNFe.getIde().getNNF();

        // Controls whether financial discount goes into the billing XML.
        boolean gerarDescontoFinanceiro = nfeBs.obterParametroGeraDescFinXMLNFe(dadosWinthor
                .getCodFilial());

        infNFe.setCobr(NotaFiscalConverter.getCobr(listModel, nF, gerarDescontoFinanceiro));
    }

    /**
     * Preenche informação sobre a forma de pagamento da nota fiscal.
     *
     * @param infNFe
     * @param dadosWinthor
     * @param semPagamento
     */
    private void preencherFormaDePagamento(TNFe.InfNFe infNFe, DadosAuxiliaresWinthor dadosWinthor,
            boolean semPagamento) {

        String finalidadeNFe = infNFe.getIde().getFinNFe();

        String movimento = TipoNf.get(dadosWinthor.getTipoNf()).toString();

        Double valorTroco = new Double(0);

        // Change (troco) is read only for outgoing notes; otherwise it stays 0.
        if ("S".equals(movimento)) {
            Model troco = this.nfeBs.obterValorTroco(dadosWinthor.getCodigoCabecalho(), movimento);
            valorTroco = troco.getDou("valorTroco");
        }

        ListModel pagamentos = new ListModel();

        // With no payment an empty list is passed, and getPag gets semPagamento to build the
        // group.
        if (!semPagamento) {
            pagamentos = this.nfeBs.getFormasPagamento(dadosWinthor.getCodigoCabecalho(), movimento);
        }

        // vNF from the totals group is parsed with 2 decimals and '.', so preencherRodape must
        // have run first.
        infNFe.setPag(NotaFiscalConverter.getPag(pagamentos, finalidadeNFe, valorTroco,
                FormatUtils.stringToDouble(infNFe.getTotal().getICMSTot().getVNF(), 2, '.'),
                semPagamento));
    }

    /**
     * Preenche informação do grupo mensagens adicionais (Sefaz e fisco).
     *
     * @param infNFe
     */
    private void preencherInfAdicional(TNFe.InfNFe infNFe, DadosAuxiliaresWinthor dadosWinthor,
            Model model) {

        TipoNf tipoNf = TipoNf.get(dadosWinthor.getTipoNf());
        String transacao = String.valueOf(dadosWinthor.getCodigoCabecalho());
        String tipoEmpresa = model.getStr("tipoEmpresa");
        String codOperacao = model.getStr("codoper");
        boolean possuiCnpj = false;
        // A destination counts as having a CNPJ when it has exactly 14 digits; an 11-digit CPF
        // does not.
        if (StringUtilsCustom.hasText(model.getStr("cnpjCpfD"))) {
            possuiCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpjCpfD")).length() == 14;
        }

        logger.debug("Buscando mensagens adicionais da nota fiscal");

        // Main message, tax-authority notes and taxpayer notes are fetched separately and merged
        // by the converter.
        Model modelInfAdic = this.nfeBs.obterMensagemAdicional(tipoNf, transacao, tipoEmpresa, codOperacao, possuiCnpj);
        ListModel listModelObsFisco = this.nfeBs.obterMensagemObsFisco(tipoNf, transacao);
        ListModel listModelObsCont = this.nfeBs.obterMensagemObsCont(tipoNf, transacao);

        infNFe.setInfAdic(
                NotaFiscalConverter.getInfAdic(modelInfAdic, listModelObsFisco, listModelObsCont));
    }

    /**
     * Key used by numTransacoes. A key shorter than 35 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String obterChaveDeAcessoSemTipoDeEmissao(String chaveDeAcesso) {
        StringBuilder novaChave = new StringBuilder(chaveDeAcesso);
        // Index 34 of a 44-digit key is tpEmis, so normal and contingency keys map to the same
        // stem.
        novaChave.setCharAt(34, 'X');
        return novaChave.toString();
    }

    /**
     * EPEC notes have something to send only when their event is registered with a link.
     */
    private boolean isContemNotasAEnviarEmEPEC(int situacaoNfeEpec) {
        if (isNfeEpecAutorizado(situacaoNfeEpec)) {
            return true;
        }
        return false;
    }

    /**
     * Both the linked and the link-prejudiced situations count as authorised.
     */
    private boolean isNfeEpecAutorizado(int situacaoNfeEpec) {
        return TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.getCodigo() == situacaoNfeEpec
                || TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA
                .getCodigo() == situacaoNfeEpec;
    }

    /**
     * Compares with EPEC's numeric type.
     */
    private boolean isTipoEmissaoEpec(int tipoEmissao) {
        return (tipoEmissao == TipoEmissao.EPEC.getTipo());
    }

    public boolean isServidorNFeEmEpec() {
        return servidorNFeEmEpec;
    }

    /**
     * Logs every change, then stores it.
     */
    public void setServidorNFeEmEpec(boolean servidorNFeEmEpec) {
        logger.debug("Modificando status EPEC do servidor. Epec " + (servidorNFeEmEpec ? "ativado" : "desativado"));
        this.servidorNFeEmEpec = servidorNFeEmEpec;
    }

    /**
     * Removes the first header with the transaction, then stops, so the list is never changed
     * while being iterated afterwards.
     */
    private void removerTransacoesReprovadas(Long numeroTransacao, ListModel headers) {
        for (Model model : headers) {
            Long transacao = model.getLong("numeroTransacao");

            // Transaction is taken as a Long, so a header without numeroTransacao would make
            // equals fail.
            if (transacao.equals(numeroTransacao)) {
                headers.remove(model);
                break;
            }
        }
    }

    /**
     * True when the database time is after a fixed cutoff made with Calendar, whose month field
     * starts at zero.
     */
    private boolean isPeriodoVigenciaCFOP19492949() {

        final Model modelDataHoraBanco = Models.newModel();
        this.configuracaoBs.obterDataHoraBanco(modelDataHoraBanco);
        Date dataBanco = null;
        try {
            dataBanco = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_LOCALIZADO).parse(modelDataHoraBanco.getStr("horaBancoDados"));
        } catch (ParseException e) {
            logger.error("Erro ao formatar a data do banco :", e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, 10); // Zero Based
        calendar.set(Calendar.DAY_OF_MONTH, 30);
        Date dataVigencia = calendar.getTime();
        if (dataBanco.
                compareTo(dataVigencia) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears errors, rejects for exceeding the resend limit and resets the counter toward
     * rejection, so the note starts again from zero.
     */
    private void rejeitarNotaComLimiteDeEnvioExcedido(Long numTransacao, TipoNf tipoNf) {
        this.limparErrosLocais(numTransacao, tipoNf);
        this.registraErroPorTentativaExcedidaEnvio(tipoNf, numTransacao);
        this.nfeBs.reiniciarTentativaEnvioParaRejeicao(tipoNf, numTransacao);
    }

    /**
     * True when the outgoing transaction behind the referenced key has matching CFOP entries, or
     * failing that matching older references. The caller then disables sharing.
     */
    private boolean validarNotaEntradaComReferenciaParaPartilha(String chavenfe) {
        if (StringUtilsCustom.hasText(chavenfe)) {
            final Long transacaoSaida = nfeBs.obterTransacaoSaida(chavenfe);

            int contador = 0;
            // Unknown keys (transaction 0 or less) give false.
            if (transacaoSaida > 0l) {
                contador = nfeBs.obterQuantidadeCFOPNotaReferenciada(transacaoSaida);

                if (contador == 0) {
                    contador = nfeBs.obterQuantidadeNotaReferenciadaMenor2016(transacaoSaida);
                }
            }

            if (contador > 0) {
                return true;
            }
        }
        return false;
    }

    private String obterIp() {
        return this.configuracaoBs.meuIp();
    }

    /**
     * Reads the branch parameter that enables the technical-responsible group.
     */
    private boolean deveGerarGrupoResponsavelTecnico(String codFilial) {
        return nfeBs.obterParametroGeraGrupoRespTecnico(codFilial);
    }

    /**
     * Third-party mode: signs the XML for the third party, saves it, and records the note as
     * authorised locally with fixed placeholder protocol data. For outgoing notes with
     * pre-invoicing active it also tries consolidation.
     */
    private void processarNfsTerceiros(TNFe nf, Long transacaoNfTerceiro, TipoNf tipoNf, String filial,
            String chaveNfTerceiro, Date dataSaidaEntrega) {
        recepcaoService.gerarXmlAssinadoParaTerceiro(recepcaoService.getXmlString(nf), filial);
        this.salvarXmlAssinado(nf, transacaoNfTerceiro, tipoNf);
        nfeBs.gerarLogProcessamentoNfe(transacaoNfTerceiro, tipoNf,
                "Utiliza Servidor NFe de Terceiros. Gerado XML assinado.");

        // The status records AUTORIZADO_USO with the current time, with no SEFAZ reply involved.
        nfeBs.salvarStatusEnvio(tipoNf, null, "000000000000000", null, transacaoNfTerceiro,
                TipoSituacaoNfe.AUTORIZADO_USO.toString(), chaveNfTerceiro, "NF",
                new Date(), null, null, null, null);

        nfeBs.gerarLogProcessamentoNfe(transacaoNfTerceiro, tipoNf,
                "Utiliza Servidor NFe de Terceiros. Nota Fiscal aprovada localmente.");

        // Consolidation applies only to outgoing notes and only when pre-invoicing is active.
        if (TipoNf.SAIDA.equals(tipoNf)) {
            try {
                boolean consolidouSucesso = false;
                // Returns after trying, whether consolidation succeeded or not.
                if (nfeBs.isProcessoPrefatAtivo()) {

                    int i = 1;

                    // Up to three attempts; a success leaves the loop with the labelled break,
                    // each failure moves i on.
                    tentarConsolidar:
                    while (i < 4) {
                        this.nfeBs.
                                gerarLogProcessamentoNfe(transacaoNfTerceiro, tipoNf,
                                        "Utiliza Servidor NFe de Terceiros. Consolidando Nota Fiscal no WTA(tentativa " + i + "/3).");
                        try {
                            Model nfTerceiro = new Model();
                            nfTerceiro.add("numTransacao", transacaoNfTerceiro);
                            // Stock is recalculated when the date falls before today in the system
                            // time zone: yesterday gives true, today gives false.
                            nfTerceiro.add("recalcularEstoque", Instant.ofEpochMilli(dataSaidaEntrega.getTime())
                                    .atZone(ZoneId.systemDefault())
                                    .toLocalDate()
                                    .isBefore(LocalDate.now()));
                            documentoFiscalBS.processarNota(nfTerceiro);
                            consolidouSucesso = true;
                            this.nfeBs.gerarLogProcessamentoNfe(
                                    transacaoNfTerceiro, tipoNf, "Utiliza Servidor NFe de Terceiros. "
                                    + "Nota Fiscal consolidada no WTA com sucesso.");
                            logger.debug("(Terceiros)Nota com transação " + transacaoNfTerceiro + " "
                                    + "foi consolidada com sucesso no WTA, na tentativa " + i + " de 3.");
                            break tentarConsolidar;
                        } catch (Exception e) {
                            consolidouSucesso = false;
                            logger.error("(Terceiros)Erro ao processar consolidação do WTA para a nota fiscal "
                                    + "(transação) " + transacaoNfTerceiro + ". Tentativa " + i + " de 3", e);
                            i++;
                        }
                    }

                    // All three attempts failed: the note is rejected with consolidation
                    // unavailable.
                    if (!consolidouSucesso) {
                        this.nfeBs.rejeitarComErroLocalServicoConsolidacaoIndisponivel(tipoNf, transacaoNfTerceiro, chaveNfTerceiro,
                                TipoSituacaoNfe.SERVICO_CONSOLIDACAO_WTA_INDISPONIVEL.toString(), null);
                        this.nfeBs.gerarLogProcessamentoNfe(transacaoNfTerceiro, tipoNf,
                                "Utiliza Servidor NFe de Terceiros. Erro na consolidação no WTA.");
                    }

                    return;
                }
            } catch (Exception e) {
                // Errors outside the attempt loop also reject with consolidation unavailable.
                logger.error("(Terceiros)Erro ao processar o recibo da consolidação do WTA.", e);
                this.nfeBs.rejeitarComErroLocalServicoConsolidacaoIndisponivel(tipoNf, transacaoNfTerceiro, chaveNfTerceiro,
                        TipoSituacaoNfe.SERVICO_CONSOLIDACAO_WTA_INDISPONIVEL.toString(), null);
            }
        }
    }

    /**
     * Flags outgoing pre-invoiced notes as sent without reply. It reads transactions through
     * numTransacoes, so every note must be registered there.
     */
    private void marcarNotaEnviadaSemRespostaPrefat(TEnviNFe lote) {
        for (TNFe nfe : lote.getNFe()) {
            final TipoNf tipoNf = TipoNf.get(nfe.getInfNFe().getIde().getTpNF());

            // isNotaPreFaturada gives text; only "S" counts.
            if (TipoNf.SAIDA.equals(tipoNf) && "S".equals(nfeBs.isNotaPreFaturada(getNumTransacao(nfe)))) {
                this.nfeBs.atualizarNfEnviadaSemRetornoPrefat(getNumTransacao(nfe), "S");
            }
        }
    }
}
