/*
 * Runs the NF-e side of the fiscal documents service on an Oracle database. It starts and stops
 * the processing scheduler, reads note headers, items, instalments and other data through named
 * SQL scripts, and writes send status, rejections, local errors and processing logs back. Several
 * methods call PL/SQL blocks or stored procedures directly for tax work: ICMS partilha, CEST,
 * PIS/COFINS, ICMS desoneração, IPI enquadramento, tax benefit and inutilização. Data state lives
 * in the database, not in fields. Many writes choose a saída or entrada script from TipoNf, and
 * most saída writes first add a "prefaturamento" S/N flag from isNotaPreFaturada so the script can
 * target the pre-billing tables.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.TipoOrdemProcessamentoNfe;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoDocumento;
import br.com.miletix.docfiscal.domain.mensagemadicional.MensagemAdicionalBs;
import br.com.miletix.docfiscal.domain.nfe.service.NfSchedulerService;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoEmissaoNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoNf;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.framework.util.DadosAuxiliaresWinthor;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.core.xml.XmlUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static br.com.miletix.pcf.basic.models.Models.newModel;
import static br.com.miletix.pcf.basic.utils.ValidatorUtils.notNull;

/**
 * Spring-managed service. All database access goes through helpers inherited from BusinessService
 * (listOracle, findOracle, changeAllOracle, changeFirstOracle, addOracle and getDao), each given a
 * script name and a Model of named parameters. The JDBC methods take their own connection from the
 * DAO's Oracle data source and close it in their finally block.
 */
@Component
public class NfeBs extends BusinessService {

    /**
     * Scheduler behind iniciarNfe, parar, nfeEstaAtivo and iniciarOuParar; this class only
     * delegates start, stop and status to it.
     */
    @Autowired
    private NfSchedulerService squedulerService;

    /**
     * Supplies the server flag for processing logs, parameter lookups per filial, the SEFAZ status
     * URI and the status query used by servidorSefazAtivo.
     */
    @Autowired
    private ConfiguracaoBs configuracaoBs;

    /**
     * Builds, reads and stores the additional-information texts (fisco and complementary) used by
     * the obterMensagem methods.
     */
    @Autowired
    private MensagemAdicionalBs mensagemAdicionalBs;

    /**
     * Especie written by the status wrappers (adicionaEmProcessamento, reiniciaStatusNotas,
     * atualizarStatus) and by the EPEC update. Because it differs from "NF", status writes
     * carrying it never trigger the transfer synchronisation in salvarStatusEnvio.
     */
    private static final String ESPECIE_ELETRONICA = "NE";

    private static final String ESPECIE_FISCAL = "NF";

    public void iniciarNfe() {
        squedulerService.iniciarProcessamento();
    }

    public void parar() {
        squedulerService.pararProcessamento();
    }

    public boolean nfeEstaAtivo() {
        return squedulerService.emProcessamento();
    }

    /**
     * Always stops the scheduler first, then starts it again only when both the NF-e services flag
     * and the general services flag are on. Calling it after a configuration change therefore
     * applies the new setting. If either flag is off, processing stays stopped, even when it was
     * running before.
     */
    public void iniciarOuParar() {
        parar();
        if (getServidorConfiguracaoServicosAtivosNfe() && getServidorGeralServicosAtivos()) {
            iniciarNfe();
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(NfeBs.class);

    /**
     * Lists note headers with cabecalho.sql. The first pass sends a null listaTransacoes.
     * Pre-billed saída notes that qualify get their dates refreshed before they are returned. When
     * any refresh happened, the query runs a second time with tipo 2 and a comma list of saída
     * transactions, so callers receive headers that carry the new dates.
     */
    public ListModel getCabecalhos(int tipo, int dias, int quantidade, TipoOrdemProcessamentoNfe ordenacao) {
        Model md = new Model()
                .add("quantidade", quantidade)
                .add("dias", dias)
                .add("tipo", tipo)
                .add("listaTransacoes", null)
                .add("orderby", ordenacao.getSigla());

        ListModel listaCabecalhos = listOracle("cabecalho.sql", md);
        boolean atualizouData = false;

        StringBuilder listaTransacoesSaidaAtualizadas = new StringBuilder();

        if (listaCabecalhos.size() > 0) {

            for (Model nota : listaCabecalhos) {

                String tipoEmissao = nota.getStr("tipoEmissao");
                String prefaturamento = nota.getStr("prefaturamento");
                // A missing enviadasemresposta flag counts as "N", so rows without the flag can
                // still qualify for the date refresh below.
                String enviadaSemResposta = nota.getStr("enviadasemresposta") == null ? "N" : nota.getStr("enviadasemresposta");
                // The movement arrives as a double and is truncated to int. Here 1 marks the saída
                // rows that enter the transaction list and may be refreshed.
                int movimento = nota.getDou("movimento").intValue();
                // Runs one deve-atualizar-data query per header row, entrada rows included, before
                // any condition is tested.
                boolean deveAlterar = deveAtualizarData(nota.getLong("numTransacao"));

                // Every saída transaction joins the list, not only the refreshed ones. Example:
                // saída 10 refreshed, saída 11 not refreshed, entrada 12 → list "10,11".
                if (movimento == 1) {
                    if (listaTransacoesSaidaAtualizadas.length() > 0) {
                        listaTransacoesSaidaAtualizadas.append(",");
                    }
                    listaTransacoesSaidaAtualizadas.append(nota.getLong("numTransacao").toString());
                }

                logger.debug("Tipoemissao - {} {} ", nota.getLong("numTransacao"), tipoEmissao);
                logger.debug("Prefaturamento- {} {} ", nota.getLong("numTransacao"), prefaturamento);
                logger.debug("Enviadasemresposta - {} {} ", nota.getLong("numTransacao"), enviadaSemResposta);
                logger.debug("deveAlterar - {} {} ", nota.getLong("numTransacao"), deveAlterar);

                // All five conditions must hold: saída, emission text equal to NORMAL's toString,
                // pre-billed "S", not sent without answer, and deveAtualizarData true.
                // atualizarMovimentacaoPrefat swallows its own errors, so the flag is set even
                // when that update failed.
                if (movimento == 1 && DocfiscalEnums.TipoEmissaoNFe.NORMAL.toString().equals(tipoEmissao) && "S".equals(prefaturamento) && "N".equals(enviadaSemResposta) && deveAlterar) {
                    atualizarMovimentacaoPrefat(nota.getLong("numTransacao"));
                    atualizouData = true;
                }
            }

            // The re-query reuses md, so quantidade, dias and orderby stay as in the first call.
            // Only tipo and listaTransacoes change.
            if (atualizouData) {
                md.add("listaTransacoes", listaTransacoesSaidaAtualizadas.toString());
                md.add("tipo", 2);
                logger.debug("Model antes da segunda chamada da função de cabeçalho: " + md);
                listaCabecalhos.clear();
                listaCabecalhos = listOracle("cabecalho.sql", md);
            }
        }

        return listaCabecalhos;
    }

    /**
     * Refreshes the dates of a pre-billed saída across its tables. The header dtsaida script runs
     * first. Only when that call returns true do the order, movement, instalment due-date and
     * instalment emission scripts follow, all sharing the same md.
     */
    public void atualizarMovimentacaoPrefat(long numTransacao) {
        Model md = new Model().add("numtransacao", numTransacao);
        try {
            if (changeAllOracle("atualizar-dtsaida-cabecalho-envio-prefat.sql", md)) {
                changeAllOracle("atualizar-dtfat-pedido-envio-prefat.sql", md);
                changeAllOracle("atualizar-dtsaida-movimentacao-envio-prefat.sql", md);

                // Must run before the dtvenc script, because it adds the dtentrega, diferenca and
                // utilizaDataEntrega parameters that the due-date update reads from md.
                obterDataEntregaParaAtualizar(numTransacao, md);
                changeAllOracle("atualizar-dtvenc-pcprestprefat-envio-prefat.sql", md);
                changeAllOracle("atualizar-dtemissao-pcprestprefat-envio-prefat.sql", md);

                logger.debug("Atualizou as datas das tabelas de prefat com sucesso para a transacao: {} ", numTransacao);
            } else {
                logger.debug("Não precisou atualizar as datas das tabelas de prefat para a transacao: {} ", numTransacao);
            }
        } catch (Exception e) {
            logger.error("Erro ao atualizar as datas das tabelas da movimentação do prefat. " + e);
            rejeitarComErroLocal(TipoNf.SAIDA, numTransacao, "");
            adicionarItemErroLocal(numTransacao, 1, 18005, 0);
        }
    }

    /**
     * Reads the delivery data of the saída and adds dtentrega, diferenca and an S/N flag to md.
     * The flag is "S" only when the query's parametro column is exactly "DE".
     */
    private void obterDataEntregaParaAtualizar(long numTransacao, Model md) {
        Model entrega = obterDataEntregaSaida(numTransacao);
        boolean utilizaDataEntregaComoVencimento = "DE".equals(entrega.getStr("parametro"));
        java.util.Date dataEntrega = entrega.getDate("dtentrega");
        int qtdDiferenca = entrega.getInt("diferenca");
        md.add("dtentrega", dataEntrega)
                .add("diferenca", qtdDiferenca)
                .add("utilizaDataEntrega", utilizaDataEntregaComoVencimento ? "S" : "N");
    }

    public Model getContribuinteIsencao(Model busca) {
        return findOracle("contribuinte-isento.sql", busca);
    }

    /**
     * The items query receives the TipoNf text under "mov", so one script serves both entrada and
     * saída items.
     */
    public ListModel getProdutos(long numTransacao, TipoNf tpNf) {
        Model md = Models.newModel().add("numTransacao", numTransacao);
        md.add("mov", tpNf.toString());
        return listOracle("produto.sql", md);
    }

    /**
     * Movement 0 reads the entrada footer script; any other value reads the saída one. Only the
     * first row is returned, and an empty result gives null, so callers must handle null.
     */
    public Model getRodape(long numTransacao, int movimento) {
        Model md = Models.newModel().add("numTransacao", numTransacao);
        ListModel listOracle;
        if (movimento == 0) {
            listOracle = listOracle("rodape-entrada.sql", md);
        } else {
            listOracle = listOracle("rodape.sql", md);
        }
        logger.debug("Rodape: {}", listOracle);
        return listOracle.isEmpty() ? null : listOracle.get(0);
    }

    /**
     * The day window comes from the inherited getQuantidadeDias and is sent as totalDiasNfe,
     * together with the receipt number.
     */
    public ListModel buscarNotasAguardandoRetorno(String numeroRecibo) {
        long qtdeDocs = getQuantidadeDias();
        Model md = Models.newModel()
                .add("totalDiasNfe", qtdeDocs)
                .add("recibonfe", numeroRecibo);

        return listOracle("buscar-notas-aguardando-retorno.sql", md);
    }

    /**
     * Obtem as notas que foram enviadas usando o recibo informado
     */
    public ListModel obterNotasPorRecibo(String recibo) {
        return listOracle("obter-notas-por-recibo.sql", newModel()
                .add("recibonfe", recibo)
        );
    }

    public void vincularPedidoTv14(Model model) {
        changeAllOracle("atualizar-transacao-pcpedcfvmanif.sql", model);
    }

    /**
     * Copies ie and contribuinte from the client query onto the caller's model, in place, under
     * the keys inscricaoEstadualD and contribuinte.
     */
    @Deprecated
    public void adicionarDadosCliente(Model model) {
        Model param = Models.newModel();
        param.add("numtransacao", model.getStr("numeroTransacao"));
        Model md = findOracle("obter-detalhes-cliente.sql", param);

        String contribuinte = md.getStr("contribuinte");
        String ie = md.getStr("ie");
        model.add("inscricaoEstadualD", ie);
        model.add("contribuinte", contribuinte);
    }

    /**
     * The movement is sent as TipoNf text, so one script serves both sides.
     */
    public ListModel getNotaReferenciada(TipoNf movimento, long numTransacao) {
        Model md = Models.newModel().add("numTransacao", numTransacao);
        md.add("movimento", movimento.toString());
        return listOracle("buscar-nota-referenciada.sql", md);
    }

    /**
     * The movement is uppercased before it is bound, so callers may pass "s" or "S";
     * getFormasPagamento and obterValorTroco bind it unchanged.
     */
    public ListModel getParcelas(long numTransacao, String movimento) {
        logger.debug("Dados parcela");
        logger.debug("Transacao:" + numTransacao);
        logger.debug("Movimento:" + movimento.toUpperCase());
        Model md = Models.newModel().add("numTransacao", numTransacao)
                .add("mov", movimento.toUpperCase());
        return listOracle("parcela.sql", md);
    }

    public ListModel getFormasPagamento(long numTransacao, String movimento) {
        Model md = Models.newModel().add("numTransacao", numTransacao)
                .add("mov", movimento);
        return listOracle("obter-forma-pagamento.sql", md);
    }

    public Model obterValorTroco(long numTransacao, String movimento) {
        Model md = Models.newModel().add("numTransacao", numTransacao)
                .add("mov", movimento);
        return findOracle("obter-valor-troco.sql", md);
    }

    public String getCnpjEmitentePorFilial(String filial) {
        Model md = Models.newModel()
                .add("filial", filial);

        return findOracle("buscar-cnpj-emitente-por-filial.sql", md).getStr("cnpj");
    }

    /**
     * Builds the parameters for the authorised-download list; the client code goes under the key
     * "codicli" exactly as the script expects.
     */
    public ListModel getAutDownload(String filial, String tipoCliFornec, String codcli, String movimento, long numtransacao, String prefat) {
        Model md = Models.newModel()
                .add("codfilial", filial)
                .add("tipo", tipoCliFornec)
                .add("codicli", codcli)
                .add("movimento", movimento)
                .add("numtransacao", numtransacao)
                .add("prefat", prefat);

        return listOracle("montarautorizadosdowload.sql", md);
    }

    /**
     * Central status writer; the wrappers further down call it with most arguments null. It adds
     * the pre-billing flag with one extra query and a fixed layout version "4.00". For an approved
     * note of especie "NF" it first synchronises the linked transfer record on the other side. It
     * then runs the saída status script for SAIDA and the entrada script for any other value, null
     * included.
     */
    public boolean salvarStatusEnvio(TipoNf tipoNf, String recibo, String protocolo, String numLote, Long numTransacao, String situacao, String chaveNfe, String especie, Date dtHoraAutorizacaoSefaz, String protocoloCancelamento, Date dtHoraCancelamentoSefaz, String tipoEmissao, Date dtHoraRecibo) {
        Model model = Models.newModel();
        model.add("reciboNfe", recibo);
        model.add("protocoloNfe", protocolo);
        model.add("numLoteNfe", numLote);
        model.add("numTransacao", numTransacao);
        model.add("situacaoNfe", situacao);
        model.add("chaveNfe", chaveNfe);
        model.add("especie", especie);
        model.add("dtHoraAutorizacaoSefaz", dtHoraAutorizacaoSefaz);
        model.add("protocoloCancelamento", protocoloCancelamento);
        model.add("dtHoraCancelamentoSefaz", dtHoraCancelamentoSefaz);
        model.add("tipoEmissao", tipoEmissao);
        model.add("prefaturamento", isNotaPreFaturada(numTransacao));
        model.add("versaoLayout", "4.00");
        model.add("dtHoraRecibo", dtHoraRecibo);

        logger.debug("Atualizando status de envio: {}", model);
        // Only especie "NF" with a situation that StatusSefazUtils treats as approved triggers the
        // sync: a saída note updates its linked entrada record, and an entrada note updates its
        // linked saída record.
        if ("NF".equals(especie) && StatusSefazUtils.nfeAprovada(situacao)) {
            if (tipoNf == TipoNf.SAIDA) {
                atualizarRegistroEntrada(numTransacao, chaveNfe, especie);
            } else {
                atualizarRegistroSaida(numTransacao, chaveNfe, especie, protocolo, situacao);
            }
        }

        if (tipoNf == TipoNf.SAIDA) {
            return changeAllOracle("atualizar-status-envio.sql", model);
        }

        return changeAllOracle("atualizar-status-envio-entrada.sql", model);
    }

    /**
     * atualiza o id do lote usado
     */
    public boolean atualizarIdLote(long numeroLote) {
        Model model = new Model();
        model.put("numLoteNfe", numeroLote);

        return changeFirstOracle("atualizar-id-lote.sql", model);
    }

    /**
     * obtem o proximo numero de lote libre
     *
     * @return proximo lote
     */
    public Long buscarProximoIdLote() {
        Long proximoId = new ModelWrapper(findOracle("obter-proximo-id-lote.sql", null)).getLong("numlote");
        atualizarIdLote(proximoId);

        return proximoId;
    }

    /**
     * Movement 0 is stored as "E" and any other value as "S". Example: movement 1 with message
     * 18005 → movimento "S", codMensagem 18005. Only the first matching statement is changed.
     */
    public boolean adicionarItemErroLocal(long numTransacao, long movimento, long codMensagem, long codAuxiliar) {
        Model model = new Model();
        model.add("numTransacao", numTransacao);
        model.add("movimento", movimento == 0 ? "E" : "S");
        model.add("codMensagem", codMensagem);
        model.add("codAuxiliar", codAuxiliar);

        logger.debug("Rejeição local: " + model.toString());
        return changeFirstOracle("registrar-erro-nfe.sql", model);
    }

    /**
     * Same movement mapping as adicionarItemErroLocal, written inversely: non-zero → "S", zero →
     * "E". Errors recorded by one method are therefore cleared by the other.
     */
    public boolean limparErrosLote(Long numTransacao, Long movimento) {
        Model model = Models.newModel().add("numTransacao", numTransacao).add("movimento", movimento != 0 ? "S" : "E");
        return changeAllOracle("remover-erros-nfe.sql", model);
    }

    /**
     * Calls the named PL/SQL function in an anonymous block, binding the transaction as the first
     * argument and a VARCHAR out value as the second. Both that out value and the function's
     * return are discarded. Failures are logged only and never reach the caller.
     */
    private void calcularDesoneracaoIcms(String nomeFuncao, Long numTransacao) {
        Connection connection = null;
        try {
            logger.debug("Calculando Desoneração do ICMS");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("declare ret varchar2(1000); begin ret := " + nomeFuncao + "(?, ?); end;");
            newCall.setLong(1, numTransacao);
            newCall.registerOutParameter(2, Types.VARCHAR);
            newCall.execute();
            newCall.close();

        } catch (Exception e) {
            logger.error("Erro ao calcular Desoneração do ICMS: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao calcular Desoneração do ICMS: ", ex);
                }
            }
        }
    }

    /**
     * Upserts one item's ICMS partilha values with a single anonymous block. It first updates the
     * complement row by NUMTRANSITEM. When no row matched, it takes a new id from
     * DFSEQ_PCMOVCOMPLE, writes it onto the movement row found by rowid and inserts the complement
     * row. The block commits itself.
     */
    private void gravarValoresPartilhaIcms(Model model) {

        Connection connection = null;
        try {
            logger.debug("Gravando partilha de ICMS");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();

            String script = "";
            script += "declare";
            script += "   V_NUMTRANSITEM_NOVO PCMOV.NUMTRANSITEM%type;";
            script += "   V_VLFCPPART NUMBER(22,6);";
            script += "   V_VLICMSPART NUMBER(22,6);";
            script += "   V_VLBASEPARTDEST NUMBER(22,6);";
            script += "   V_ALIQFCP NUMBER(22,6);";
            script += "   V_ALIQINTERNADEST NUMBER(22,6);";
            script += "   V_ALIQINTERORIGPART NUMBER(22,6);";
            script += "   V_VLICMSPARTDEST NUMBER(22,6);";
            script += "   V_PERCPROVPART NUMBER(22,6);";
            script += "   V_VLICMSDIFALIQPART NUMBER(22,6);";
            script += "   V_PERCBASEREDPART NUMBER(22,6);";
            script += "   V_VLICMSPARTREM NUMBER(22,6);";
            script += "   V_VERSAOSERVICOPARTILHA  VARCHAR2(10);";
            script += "begin";
            script += "   V_VLFCPPART := :VLFCPPART;";
            script += "   V_VLICMSPART := :VLICMSPART;";
            script += "   V_VLBASEPARTDEST := :VLBASEPARTDEST;";
            script += "   V_ALIQFCP := :ALIQFCP;";
            script += "   V_ALIQINTERNADEST := :ALIQINTERNADEST;";
            script += "   V_ALIQINTERORIGPART := :ALIQINTERORIGPART;";
            script += "   V_VLICMSPARTDEST := :VLICMSPARTDEST;";
            script += "   V_PERCPROVPART := :PERCPROVPART;";
            script += "   V_VLICMSDIFALIQPART := :VLICMSDIFALIQPART;";
            script += "   V_PERCBASEREDPART := :PERCBASEREDPART;";
            script += "   V_VLICMSPARTREM := :VLICMSPARTREM;";
            script += "   V_VERSAOSERVICOPARTILHA := :VERSAOSERVICOPARTILHA;";
            // The "prefaturamento" value in the model selects the table pair: "S" uses PCMOVPREFAT
            // and PCMOVCOMPLEPREFAT, anything else uses PCMOV and PCMOVCOMPLE. The same test is
            // repeated for the update and the insert below, so all three statements hit the same
            // pair.
            script += ("S".equals(model.getStr("prefaturamento")) ? " update PCMOVCOMPLEPREFAT " : "   update PCMOVCOMPLE ");
            script += "      set VLFCPPART         = V_VLFCPPART";
            script += "         ,VLICMSPART        = V_VLICMSPART";
            script += "         ,VLBASEPARTDEST    = V_VLBASEPARTDEST";
            script += "         ,ALIQFCP           = V_ALIQFCP";
            script += "         ,ALIQINTERNADEST   = V_ALIQINTERNADEST";
            script += "         ,ALIQINTERORIGPART = V_ALIQINTERORIGPART";
            script += "         ,VLICMSPARTDEST    = V_VLICMSPARTDEST";
            script += "         ,PERCPROVPART      = V_PERCPROVPART";
            script += "         ,VLICMSDIFALIQPART = V_VLICMSDIFALIQPART";
            script += "         ,PERCBASEREDPART   = V_PERCBASEREDPART";
            script += "         ,VLICMSPARTREM     = V_VLICMSPARTREM";
            script += "    where NUMTRANSITEM = :NUMTRANSITEM;";
            // Zero rows updated means the item has no complement row yet. The new id must be
            // written onto the movement row before the insert so the two rows stay linked by
            // NUMTRANSITEM.
            script += "   if sql%rowcount = 0";
            script += "   then";
            script += "      select DFSEQ_PCMOVCOMPLE.NEXTVAL into V_NUMTRANSITEM_NOVO from DUAL;";
            script += ("S".equals(model.getStr("prefaturamento")) ? "      update PCMOVPREFAT" : "     update PCMOV ");
            script += " set NUMTRANSITEM = V_NUMTRANSITEM_NOVO where rowid = :IDREGISTRO_PCMOV;";
            script += ("S".equals(model.getStr("prefaturamento")) ? "      insert into PCMOVCOMPLEPREFAT" : "      insert into PCMOVCOMPLE");
            script += "         (NUMTRANSITEM";
            script += "         ,VLFCPPART";
            script += "         ,VLICMSPART";
            script += "         ,VLBASEPARTDEST";
            script += "         ,ALIQFCP";
            script += "         ,ALIQINTERNADEST";
            script += "         ,ALIQINTERORIGPART";
            script += "         ,VLICMSPARTDEST";
            script += "         ,PERCPROVPART";
            script += "         ,VLICMSDIFALIQPART";
            script += "         ,PERCBASEREDPART";
            script += "         ,VLICMSPARTREM";
            script += "         ,VERSAOSERVICOPARTILHA)";
            script += "      values";
            script += "         (V_NUMTRANSITEM_NOVO";
            script += "         ,V_VLFCPPART";
            script += "         ,V_VLICMSPART";
            script += "         ,V_VLBASEPARTDEST";
            script += "         ,V_ALIQFCP";
            script += "         ,V_ALIQINTERNADEST";
            script += "         ,V_ALIQINTERORIGPART";
            script += "         ,V_VLICMSPARTDEST";
            script += "         ,V_PERCPROVPART";
            script += "         ,V_VLICMSDIFALIQPART";
            script += "         ,V_PERCBASEREDPART";
            script += "         ,V_VLICMSPARTREM";
            script += "         ,V_VERSAOSERVICOPARTILHA); ";
            script += "   end if;";
            script += "   commit;";
            script += "end;";

            logger.debug("Idpcmov: " + model.getStr("idpcmov") + ", numtransitem: " + model.getDou("numtransitem") + "  bloco anonimo partilha" + script);

            CallableStatement newCall = connection.prepareCall(script);
            // Each value is read as a string and converted with FormatUtils.formatDouble using 6
            // places and ','. Two keys differ from their bind names: ALIQINTERORIGPART reads
            // "aliqinterestadual" and VLICMSDIFALIQPART reads "vlicmsdifaliq". Any model passed
            // here, including the zeroed one, must use these keys.
            newCall.setDouble("VLFCPPART", FormatUtils.formatDouble(model.getStr("vlfcppart"), 6, ','));
            newCall.setDouble("VLICMSPART", FormatUtils.formatDouble(model.getStr("vlicmspart"), 6, ','));
            newCall.setDouble("VLBASEPARTDEST", FormatUtils.formatDouble(model.getStr("vlbasepartdest"), 6, ','));
            newCall.setDouble("ALIQFCP", FormatUtils.formatDouble(model.getStr("aliqfcp"), 6, ','));
            newCall.setDouble("ALIQINTERNADEST", FormatUtils.formatDouble(model.getStr("aliqinternadest"), 6, ','));
            newCall.setDouble("ALIQINTERORIGPART", FormatUtils.formatDouble(model.getStr("aliqinterestadual"), 6, ','));
            newCall.setDouble("VLICMSPARTDEST", FormatUtils.formatDouble(model.getStr("vlicmspartdest"), 6, ','));
            newCall.setDouble("PERCPROVPART", FormatUtils.formatDouble(model.getStr("percprovpart"), 6, ','));
            newCall.setDouble("VLICMSDIFALIQPART", FormatUtils.formatDouble(model.getStr("vlicmsdifaliq"), 6, ','));
            newCall.setDouble("PERCBASEREDPART", FormatUtils.formatDouble(model.getStr("percbaseredpart"), 6, ','));
            newCall.setDouble("VLICMSPARTREM", FormatUtils.formatDouble(model.getStr("vlicmspartrem"), 6, ','));
            newCall.setString("VERSAOSERVICOPARTILHA", model.getStr("versaoservico"));
            // NUMTRANSITEM finds an existing complement row. IDREGISTRO_PCMOV is the movement
            // rowid from the listing query, used only when a new complement row is created.
            newCall.setDouble("NUMTRANSITEM", model.getDou("numtransitem"));
            newCall.setString("IDREGISTRO_PCMOV", model.getStr("idpcmov"));
            newCall.executeQuery();
            newCall.close();

        } catch (Exception e) {
            logger.error("Erro ao gravar partilha de ICMS: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao gravar partilha de ICMS: ", ex);
                }
            }
        }
    }

    /**
     * Stores a CEST code in one of three ways. For tipomov "E" or "S" it upserts the complement
     * row as gravarValoresPartilhaIcms does, picking the pre-billing tables through a fresh
     * isNotaPreFaturada query. For any other tipomov it only updates PCMOVCIAP by transaction and
     * product and never inserts. A null tipomov fails inside the try and is logged like any other
     * error.
     */
    private void gravarValorCEST(Model model) {

        Connection connection = null;
        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();

            String script = "";
            boolean movimentoNormal = model.getStr("tipomov").equals("E") || model.getStr("tipomov").equals("S");

            script += "declare ";
            if (movimentoNormal) {
                // Unlike the partilha writer, which reads the flag from its model, this branch
                // queries the pre-billing state again from "numtransacao".
                if ("S".equals(isNotaPreFaturada(model.getLong("numtransacao")))) {
                    script += "  V_NUMTRANSITEM_NOVO PCMOVPREFAT.NUMTRANSITEM%type; ";
                    script += "  V_CODCEST           PCMOVCOMPLEPREFAT.CODCEST%type; ";
                    script += "  V_NUMTRANSITEM      PCMOVCOMPLEPREFAT.NUMTRANSITEM%type; ";
                    script += " ";
                    script += "begin ";
                    script += " ";
                    script += "  V_CODCEST      := :CODCEST; ";
                    script += "  V_NUMTRANSITEM := :NUMTRANSITEM; ";
                    script += " ";
                    script += "    update PCMOVCOMPLEPREFAT ";
                    script += "       set CODCEST = V_CODCEST ";
                    script += "     where NUMTRANSITEM = V_NUMTRANSITEM; ";
                    script += " ";
                    script += "    if sql%rowcount = 0 then ";
                    script += "      select DFSEQ_PCMOVCOMPLE.NEXTVAL into V_NUMTRANSITEM_NOVO from DUAL; ";
                    script += " ";
                    script += "      update PCMOVPREFAT ";
                    script += "         set NUMTRANSITEM = V_NUMTRANSITEM_NOVO ";
                    script += "       where rowid = :IDREGISTRO_PCMOV; ";
                    script += " ";
                    script += "      insert into PCMOVCOMPLEPREFAT ";
                    script += "        (NUMTRANSITEM, CODCEST) ";
                    script += "      values ";
                    script += "        (V_NUMTRANSITEM_NOVO, V_CODCEST); ";
                    script += "    end if; ";
                    script += " ";
                    script += "  commit; ";
                    script += "end; ";

                } else {
                    script += "  V_NUMTRANSITEM_NOVO PCMOV.NUMTRANSITEM%type; ";
                    script += "  V_CODCEST           PCMOVCOMPLE.CODCEST%type; ";
                    script += "  V_NUMTRANSITEM      PCMOVCOMPLE.NUMTRANSITEM%type; ";
                    script += " ";
                    script += "begin ";
                    script += " ";
                    script += "  V_CODCEST      := :CODCEST; ";
                    script += "  V_NUMTRANSITEM := :NUMTRANSITEM; ";
                    script += " ";
                    script += "    update PCMOVCOMPLE ";
                    script += "       set CODCEST = V_CODCEST ";
                    script += "     where NUMTRANSITEM = V_NUMTRANSITEM; ";
                    script += " ";
                    script += "    if sql%rowcount = 0 then ";
                    script += "      select DFSEQ_PCMOVCOMPLE.NEXTVAL into V_NUMTRANSITEM_NOVO from DUAL; ";
                    script += " ";
                    script += "      update PCMOV ";
                    script += "         set NUMTRANSITEM = V_NUMTRANSITEM_NOVO ";
                    script += "       where rowid = :IDREGISTRO_PCMOV; ";
                    script += " ";
                    script += "      insert into PCMOVCOMPLE ";
                    script += "        (NUMTRANSITEM, CODCEST) ";
                    script += "      values ";
                    script += "        (V_NUMTRANSITEM_NOVO, V_CODCEST); ";
                    script += "    end if; ";
                    script += " ";
                    script += "  commit; ";
                    script += "end; ";
                }
            } else {
                script += "  V_CODCEST           PCMOVCOMPLE.CODCEST%type; ";
                script += "  V_NUMTRANSACAO      PCMOV.NUMTRANSVENDA%type; ";
                script += "  V_CODPROD           PCMOVCIAP.CODPROD%type; ";
                script += " ";
                script += "begin ";
                script += " ";
                script += "  V_CODCEST      := :CODCEST; ";
                script += "  V_NUMTRANSACAO := :NUMTRANSACAO; ";
                script += "  V_CODPROD      := :CODPROD; ";
                script += " ";
                // "EP" matches the CIAP row by entry transaction (NUMTRANSENT); any other
                // non-normal tipomov matches by sale transaction (NUMTRANSVENDA).
                if (model.getStr("tipomov").equals("EP")) {
                    script += "      update PCMOVCIAP ";
                    script += "         set CODCEST = V_CODCEST ";
                    script += "       where NUMTRANSENT = V_NUMTRANSACAO ";
                    script += "         and CODPROD = V_CODPROD; ";
                } else {
                    script += "      update PCMOVCIAP ";
                    script += "         set CODCEST = V_CODCEST ";
                    script += "       where NUMTRANSVENDA = V_NUMTRANSACAO ";
                    script += "         and CODPROD = V_CODPROD; ";
                }
                script += "  commit; ";
                script += "end; ";
            }

            // The bindings must match the branch chosen above: normal movements bind NUMTRANSITEM
            // and IDREGISTRO_PCMOV, CIAP movements bind NUMTRANSACAO and CODPROD, and both bind
            // CODCEST.
            CallableStatement newCall = connection.prepareCall(script);
            newCall.setString("CODCEST", model.getStr("codcest"));
            if (movimentoNormal) {
                newCall.setDouble("NUMTRANSITEM", model.getDou("numtransitem"));
                newCall.setString("IDREGISTRO_PCMOV", model.getStr("idpcmov"));
            } else {
                newCall.setDouble("NUMTRANSACAO", model.getDou("numtransacao"));
                newCall.setDouble("CODPROD", model.getDou("codprod"));
            }
            newCall.executeQuery();
            newCall.close();

        } catch (Exception e) {
            logger.error("Erro ao gravar código CEST: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao gravar código cest: ", ex);
                }
            }
        }
    }

    /**
     * Lists the items of one transaction that the partilha script selects. Movement 0 → "E", any
     * other → "S"; the Simples Nacional flag is passed as a boolean.
     */
    private ListModel listarNotasParaCalculoPartilha(long movimento, long numTransacao, boolean operSimplesNacional) {
        Model params = Models.newModel();
        params.add("NUMTRANSACAO", numTransacao);
        params.add("TIPOMOV", movimento == 0 ? "E" : "S");
        params.add("SIMPLESNACIONAL", operSimplesNacional);
        return listOracle("consulta-nota-calcular-partilha.sql", params);
    }

    /**
     * True when the listing returns at least one row. calcularIcmsPartilha runs the same query
     * again, so a check followed by the calculation costs two identical queries.
     */
    public boolean deveCalcularPartilha(long movimento, long numTransacao, boolean operSimplesNacional) {
        ListModel list = listarNotasParaCalculoPartilha(movimento, numTransacao, operSimplesNacional);
        return !list.isEmpty();
    }

    /**
     * For each listed item it calls FISCAL.CALCULAR_PARTILHA_ICMS_1_5 on one shared connection.
     * Return codes other than 0, 4, 5 and 7 raise IcmsPartilhaException. A non-empty XML result is
     * parsed into a model and saved with service version "1.4". An empty result saves a zeroed
     * row, so each accepted item still gets a complement row.
     */
    public void calcularIcmsPartilha(long movimento, long numTransacao, DadosAuxiliaresWinthor dadosWinthor, boolean operSimplesNacional) {

        ListModel list = listarNotasParaCalculoPartilha(movimento, numTransacao, operSimplesNacional);
        Connection connection = null;
        try {
            logger.debug("Calculando ICMS Partilha");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();

            for (Model model : list) {
                // Parameters are bound by name, so each name must match a formal parameter of the
                // procedure. The call is prepared again for every item.
                CallableStatement callExecucao = connection.prepareCall("{call FISCAL.CALCULAR_PARTILHA_ICMS_1_5(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                callExecucao.setString("CODFILIAL", model.getStr("codfilial"));
                callExecucao.setInt("CODCLI", model.getInt("codcli"));
                callExecucao.setString("UFOPERCONSUM", model.getStr("uf"));
                callExecucao.setString("UFENTREGA", model.getStr("ufentrega"));
                callExecucao.setDate("DATAOPER", new java.sql.Date(model.getDate("dataoper").getTime()));
                callExecucao.setDouble("VLPRODUTO", model.getDou("vlproduto"));
                callExecucao.setInt("CODTRIBUT", model.getInt("codst"));
                callExecucao.setDouble("CODPROD", model.getDou("codprod"));
                callExecucao.setDouble("CFOP", model.getDou("codfiscal"));
                callExecucao.setString("CSTICMS", model.getStr("st"));

                callExecucao.registerOutParameter("RETORNO", Types.VARCHAR, 4000);
                callExecucao.registerOutParameter("CODMSG", Types.NUMERIC);
                callExecucao.registerOutParameter("MSG", Types.VARCHAR, 4000);

                callExecucao.executeQuery();
                logger.debug("Parametros Entrada Partilha {} {} {} {} {} {} {} {} {}", model.getStr("codfilial"), model.getInt("codcli"), model.getStr("uf"), model.getStr("ufentrega"),
                        model.getStr("vlproduto"), model.getStr("codst"), model.getDou("codprod"),
                        model.getDou("codfiscal"), model.getStr("st"));

                String xmlPartilha = callExecucao.getString("RETORNO");
                double codMsg = callExecucao.getDouble("CODMSG");
                String msg = callExecucao.getString("MSG");

                logger.debug("Retorno Partilha {} {}", xmlPartilha, codMsg);

                // Example: code 4 with XML is saved normally; code 3 throws and skips the
                // remaining items. Earlier items are already committed by their own blocks. The
                // cause carries the product code as its message.
                if (codMsg != 0 && codMsg != 4 && codMsg != 5 && codMsg != 7) {
                    logger.debug("Retorno Partilha {} {}", xmlPartilha, codMsg);
                    logger.debug("Erro ao calcular partilha: {}", msg);
                    throw new IcmsPartilhaException(msg, new Throwable(model.getStr("codprod")));
                }

                if (xmlPartilha != null && !xmlPartilha.isEmpty()) {
                    Model partilha = XmlUtils.toMap(xmlPartilha);
                    partilha.add("numtransitem", model.getDou("numtransitem"));
                    partilha.add("idpcmov", model.getStr("idpcmov"));
                    partilha.add("versaoservico", "1.4");
                    // The pre-billing flag is queried once per item even though the transaction is
                    // the same each time; gravarValoresPartilhaIcms uses it to pick the table
                    // pair.
                    partilha.add("prefaturamento", isNotaPreFaturada(numTransacao));
                    gravarValoresPartilhaIcms(partilha);
                    logger.debug("Partilha de ICMS calculada");
                    logger.debug(xmlPartilha);
                } else {
                    model.add("prefaturamento", isNotaPreFaturada(numTransacao));
                    gravarValoresPartilhaIcms(montarModelPartilhaZerada("1.4", model));
                    logger.debug("Partilha de ICMS com os valores zerados");
                }

                callExecucao.close();
            }
        } catch (IcmsPartilhaException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Erro ao calcular partilha de ICMS: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao calcular partilha de ICMS: ", ex);
                }
            }
        }
    }

    /**
     * Builds a partilha model whose eleven value keys are all the string "0", named as
     * gravarValoresPartilhaIcms reads them. The item id, rowid, service version and pre-billing
     * flag are copied from the listed row so the zero values land on the same item and tables.
     */
    private Model montarModelPartilhaZerada(String versaoServico, Model model) {
        Model partilhaZerada = Models.newModel();

        partilhaZerada.add("vlfcppart", "0");
        partilhaZerada.add("vlicmspart", "0");
        partilhaZerada.add("vlbasepartdest", "0");
        partilhaZerada.add("aliqfcp", "0");
        partilhaZerada.add("aliqinternadest", "0");
        partilhaZerada.add("aliqinterestadual", "0");
        partilhaZerada.add("vlicmspartdest", "0");
        partilhaZerada.add("percprovpart", "0");
        partilhaZerada.add("vlicmsdifaliq", "0");
        partilhaZerada.add("percbaseredpart", "0");
        partilhaZerada.add("vlicmspartrem", "0");
        partilhaZerada.add("numtransitem", model.getDou("numtransitem"));
        partilhaZerada.add("idpcmov", model.getStr("idpcmov"));
        partilhaZerada.add("versaoservico", versaoServico);
        partilhaZerada.add("prefaturamento", model.getStr("prefaturamento"));

        return partilhaZerada;
    }

    /**
     * Looks up and stores missing CEST codes for the items of a transaction. Items that already
     * have one are skipped. FISCAL.OBTERCODIGOCEST_1_3 is called per remaining item, with the same
     * accepted return codes as partilha. A returned code is saved through gravarValorCEST, which
     * opens its own second connection while this loop's connection stays open.
     */
    public void obterCodigoCEST(long movimento, long numTransacao) {
        Model params = Models.newModel();
        params.add("NUMTRANSACAO", numTransacao);
        params.add("TIPOMOV", movimento == 0 ? "E" : "S");
        ListModel list = listOracle("consulta-item-codigo-cest.sql", params);
        Connection connection = null;
        try {
            logger.debug("Obtendo o código CEST");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            for (Model model : list) {
                boolean cestJaExiste = ValidatorUtils.notEmpty(model.getStr("codcest"));
                if (cestJaExiste) {
                    continue;
                }

                CallableStatement callExecucao = connection.prepareCall("{call FISCAL.OBTERCODIGOCEST_1_3(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                callExecucao.setDouble("CODPROD", model.getDou("codprod"));
                callExecucao.setString("CSTICMS", model.getStr("csticms"));
                callExecucao.setString("TIPOMOV", model.getStr("tipomov"));
                callExecucao.setString("TIPOOPERACAO", model.getStr("tipooperacao"));
                callExecucao.setString("CODOPER", model.getStr("codoper"));
                callExecucao.setInt("CFOP", model.getInt("cfop"));
                callExecucao.setLong("CODPART", model.getLong("codpart"));
                callExecucao.setDouble("VLST", model.getDou("vlst"));
                callExecucao.setString("CODFILIAL", model.getStr("codfilial"));
                // The return value is registered with length 7, the width read back as the CEST
                // code.
                callExecucao.registerOutParameter("RETORNO", Types.VARCHAR, 7);
                callExecucao.registerOutParameter("CODMSG", Types.NUMERIC);
                callExecucao.registerOutParameter("MSG", Types.VARCHAR, 4000);

                callExecucao.executeQuery();

                String codigoCEST = callExecucao.getString("RETORNO");
                double codMsg = callExecucao.getDouble("CODMSG");
                String msg = callExecucao.getString("MSG");

                if (codMsg != 0 && codMsg != 4 && codMsg != 5 && codMsg != 7) {
                    logger.debug("Erro ao obter o código CEST: {}", msg);
                    throw new CodigoCestException(msg, new Throwable(model.getStr("codprod")));
                }

                // When the procedure returns no text, nothing is written and the item stays
                // without CEST; the next run will try it again, since it is still empty.
                if (StringUtilsCustom.hasText(codigoCEST)) {
                    Model cest = Models.newModel();
                    cest.add("codcest", codigoCEST);
                    cest.add("numtransitem", model.getDou("numtransitem"));
                    cest.add("idpcmov", model.getStr("idpcmov"));
                    cest.add("tipomov", model.getStr("tipomov"));
                    cest.add("codprod", model.getDou("codprod"));
                    cest.add("numtransacao", numTransacao);
                    gravarValorCEST(cest);
                }

                callExecucao.close();
            }
        } catch (CodigoCestException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Erro ao obter o código CEST: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao obter o código CEST: ", ex);
                }
            }
        }
    }

    /**
     * Runs the named PIS/COFINS function the same way calcularDesoneracaoIcms runs its function:
     * transaction in, VARCHAR out, result discarded, errors logged only.
     */
    private void calcularPisCofins(String nomeFuncao, Long numTransacao) {
        Connection connection = null;
        try {
            logger.debug("Calculando PIS/COFINS");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("declare ret varchar2(1000); begin ret := " + nomeFuncao + "(?, ?); end;");
            newCall.setLong(1, numTransacao);
            newCall.registerOutParameter(2, Types.VARCHAR);
            newCall.execute();
            newCall.close();

        } catch (Exception e) {
            logger.error("Erro ao calcular PIS/COFINS: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao calcular PIS/COFINS: ", ex);
                }
            }
        }
    }

    /**
     * Calls P_GERA_CONTACORR_ENTRADA_SAIDA for one product from dataInicio to the database's
     * truncated current date. Any P_MSG other than "OK" becomes an exception that the catch below
     * logs at debug level, so the caller is never told. A null P_MSG ends in the same catch.
     */
    public void processarPeps(String codFilial, java.util.Date dataInicio, double codprod) {
        Connection connection = null;
        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("{call P_GERA_CONTACORR_ENTRADA_SAIDA(:P_CODFILIAL, :P_DTINICIAL, trunc(sysdate), :P_CODPROD," + ":P_MSG)}");
            newCall.setString("P_CODFILIAL", codFilial);
            newCall.setDate("P_DTINICIAL", new java.sql.Date(dataInicio.getTime()));
            newCall.setDouble("P_CODPROD", codprod);
            newCall.registerOutParameter("P_MSG", Types.VARCHAR);
            newCall.execute();
            String retorno = newCall.getString("P_MSG");
            newCall.close();

            if (!retorno.equals("OK")) {
                throw new Exception("Erro ao processar PEPS: " + retorno);
            }

        } catch (Exception e) {
            logger.debug("Houve um erro ao executar procedure de inutilizacao.", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao fechar. Executar procedure de inutilizacao", ex);
                }
            }
        }
    }

    /**
     * Calls F_ALTERADTVENCTITULO with the database's truncated current date as the new due date
     * and returns its boolean result. The function's message is always written to the processing
     * log, then logged as debug on success or error on failure. Any exception returns false.
     */
    public boolean atualizarDataVencimentoDuplicata(Long numTransacao, TipoNf tipoTitulo) {
        Connection connection = null;
        boolean retorno = false;

        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();

            StringBuffer sql = new StringBuffer();
            sql.append("declare ");
            sql.append(" result boolean; ");
            sql.append("begin ");
            sql.append(" result := F_ALTERADTVENCTITULO(p_data_venc => trunc(sysdate), ");
            sql.append("                                p_numtransacao => :P_NUMTRANSACAO, ");
            sql.append("                                p_tipo_titulo => :P_TIPO_TITULO, ");
            sql.append("                                p_mensagem => :P_MENSAGEM); ");
            // A PL/SQL BOOLEAN cannot be bound through JDBC, so it is turned into 1 or 0. A null
            // result reads back as 0 through getInt and counts as false.
            sql.append(" :P_RESULT := sys.diutil.bool_to_int(result); ");
            sql.append("end;");

            CallableStatement newCall = connection.prepareCall(sql.toString());
            newCall.setLong("P_NUMTRANSACAO", numTransacao);

            // A TipoNf whose text equals "S", ignoring case, sends title type "R"; any other value
            // sends "P".
            String tipoMovimento = tipoTitulo.toString().equalsIgnoreCase("S") ? "R" : "P";
            newCall.setString("P_TIPO_TITULO", tipoMovimento);
            newCall.registerOutParameter("P_MENSAGEM", Types.VARCHAR);
            newCall.registerOutParameter("P_RESULT", Types.INTEGER);
            newCall.execute();
            String mensagemRetorno = newCall.getString("P_MENSAGEM");
            retorno = newCall.getInt("P_RESULT") == 1;
            newCall.close();

            gerarLogProcessamentoNfe(numTransacao, tipoTitulo, mensagemRetorno);

            if (retorno) {
                logger.debug(mensagemRetorno);
            } else {
                logger.error(mensagemRetorno);
            }

        } catch (Exception e) {
            logger.error("Houve um erro ao executar function de alteração de data de vencimento de duplicata.", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao fechar. Executar function de alteração de data de vencimento de duplicata", ex);
                }
            }
        }
        return retorno;
    }

    /**
     * Calls FISCAL.GRAVAR_ENQUADRAMENTO_IPI with transaction and movement; the out message is
     * registered but not read, and errors are logged only.
     */
    private void calculaGravarEnquadramentoIPI(Long numTransacao, String Movimento) {
        Connection connection = null;
        try {
            logger.debug("Calculando Enquadramento IPI");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("{call FISCAL.GRAVAR_ENQUADRAMENTO_IPI(?,?,?)}");
            newCall.setLong(1, numTransacao);
            newCall.setString(2, Movimento);
            newCall.registerOutParameter(3, Types.VARCHAR);
            newCall.execute();
            newCall.close();

        } catch (Exception e) {
            logger.error("Erro ao calcular Enquadramento IPI: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao calcular Enquadramento IPI: ", ex);
                }
            }
        }
    }

    /**
     * Saída notes use the sale PIS/COFINS function; devoluções use calcularPisCofinsDevolucao
     * below.
     */
    public void calcularPisCofinsSaida(Long numTransacao) {
        calcularPisCofins("FISCAL.CALCULARPISCOFINS_VENDA", numTransacao);
    }

    public void gravarEnquadramentoIPI(Long numTransacao, String Movimento) {
        calculaGravarEnquadramentoIPI(numTransacao, Movimento);
    }

    public void calcularDesoneracaoICMS(Long numTransacao) {
        logger.debug("Executar a FISCAL.CALCULARDESONERACAOICMS_SAIDA. numTransacao: " + numTransacao);
        calcularDesoneracaoIcms("FISCAL.CALCULARDESONERACAOICMS_SAIDA", numTransacao);
    }

    public void calcularPisCofinsDevolucao(Long numTransacao) {
        calcularPisCofins("FISCAL.CALCULARPISCOFINS_DEVOLUCAO", numTransacao);
    }

    /**
     * The transaction arrives as text and is parsed for the pre-billing lookup; non-numeric text
     * throws before any write. Any TipoNf other than SAIDA or ENTRADA, null included, raises
     * PCFException, but only after that lookup query has run.
     */
    public void atualizarTentativaEnvio(TipoNf tipo, String numTransacao) {
        Model model = Models.newModel().add("numTransacao", numTransacao);
        model.add("prefaturamento", isNotaPreFaturada(Long.parseLong(numTransacao)));
        if (TipoNf.SAIDA.equals(tipo)) {
            changeAllOracle("atualizar-tentativa-envio-nfe-saida.sql", model);
        } else if (TipoNf.ENTRADA.equals(tipo)) {
            changeAllOracle("atualizar-tentativa-envio-nfe-entrada.sql", model);
        } else {
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT);
        }
    }

    /**
     * Same flow as atualizarTentativaEnvio, using the rejection attempt scripts.
     */
    public void atualizarTentativaEnvioParaRejeicao(TipoNf tipo, String numTransacao) {
        Model model = Models.newModel().add("numTransacao", numTransacao);
        model.add("prefaturamento", isNotaPreFaturada(Long.parseLong(numTransacao)));
        if (TipoNf.SAIDA.equals(tipo)) {
            changeAllOracle("atualizar-tentativa-envio-rejeicao-nfe-saida.sql", model);
        } else if (TipoNf.ENTRADA.equals(tipo)) {
            changeAllOracle("atualizar-tentativa-envio-rejeicao-nfe-entrada.sql", model);
        } else {
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT);
        }
    }

    /**
     * Registers the note for inutilização and resets it for a new send through gravarInutilizacao.
     * The number and transaction must be numeric text. The date of record is the current time, and
     * the method always returns true unless something throws.
     */
    public boolean prepararParaEnvioInutilizando(String chaveNfe, String serie, String reciboNfe, String lote, String numeroNota, String numTransacao, TipoNf tipoMov) {
        Model model = Models.newModel();
        model.add("serie", serie);
        model.add("numnota", Long.parseLong(numeroNota));
        model.add("tipomov", tipoMov.toString());
        model.add("numtransacao", Long.parseLong(numTransacao));
        model.add("dtlanc", new Date());
        model.add("chavenfe", chaveNfe);
        model.add("recibonfe", reciboNfe);
        model.add("numlotenfe", lote);

        gravarInutilizacao(tipoMov, model);
        return true;
    }

    /**
     * CT-e counterpart. Unlike the NF-e path, it inserts without a prior existence check and
     * updates the CT-e record only after the insert.
     */
    public boolean prepararParaEnvioInutilizandoCTe(String chaveNfe, String serie, String reciboNfe, String lote, String numeroNota, String numTransacao, TipoNf tipoMov) {
        Model model = Models.newModel();
        model.add("serie", serie);
        model.add("numcte", Long.parseLong(numeroNota));
        model.add("tipomov", tipoMov.toString());
        model.add("numtransacao", Long.parseLong(numTransacao));
        model.add("dtlanc", new Date());
        model.add("chavecte", chaveNfe);
        model.add("recibocte", reciboNfe);
        model.add("numlotecte", lote);

        gravarInutilizacaoCTe(model);
        updateCTeNovoEnvio(tipoMov, model);
        return true;
    }

    /**
     * Saída resets add the pre-billing flag, entrada resets do not. Any other TipoNf changes
     * nothing, without an error.
     */
    private void updateNfeNovoEnvio(TipoNf tipoMov, Model model) {
        if (TipoNf.SAIDA.equals(tipoMov)) {
            model.add("prefaturamento", isNotaPreFaturada(model.getLong("numtransacao")));
            changeAllOracle("update-nota-contingencia-para-novo-envio-saida.sql", model);
        } else if (TipoNf.ENTRADA.equals(tipoMov)) {
            changeAllOracle("update-nota-contingencia-para-novo-envio-entrada.sql", model);
        }
    }

    private void updateCTeNovoEnvio(TipoNf tipoMov, Model model) {
        if (TipoNf.SAIDA.equals(tipoMov)) {
            changeAllOracle("update-cte-contingencia-para-novo-envio-saida.sql", model);
        } else if (TipoNf.ENTRADA.equals(tipoMov)) {
            changeAllOracle("update-cte-contingencia-para-novo-envio-entrada.sql", model);
        }
    }

    /**
     * The note is reset for a new send and the inutilização row inserted only when the validation
     * query returns no row or a zero qtdeReg. A repeated call for a note that query already counts
     * changes nothing. The reset runs before the insert.
     */
    private void gravarInutilizacao(TipoNf tipoMov, Model model) {
        model.add("dtinutilizacao", "");
        Model resultado = findOracle("validar-pcinutilizar-nfe.sql", model);
        if (resultado == null || resultado.getLong("qtdeReg") == 0) {
            updateNfeNovoEnvio(tipoMov, model);
            addOracle("inserir-pcinutilizar-nfe.sql", model);
        }
    }

    private void gravarInutilizacaoCTe(Model model) {
        model.add("dtinutilizacao", "");
        addOracle("inserir-pcinutilizar-cte.sql", model);
    }

    /**
     * Calls NFE_AUTORIZAR_XML with the filial from key "codigo", the transaction and the TipoNf
     * text for the numeric movement. The out text is returned under "mensagem". On any exception
     * the error is logged at debug level and the returned model may be empty.
     */
    public Model nfeautorizarxml(Model model) {
        Model retorno = Models.newModel();
        Connection connection = null;
        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("{call NFE_AUTORIZAR_XML(?,?,?,?)}");
            Model entrada = Models.newModel();
            entrada.add("codigoFilial", model.getStr("codigo"));
            entrada.add("numeroTransacao", model.getStr("numTransacao"));
            entrada.add("movimento", TipoNf.get(model.getDou("movimento").intValue()).toString());

            newCall.setString(1, entrada.getStr("codigoFilial"));
            newCall.setString(2, entrada.getStr("numeroTransacao"));
            newCall.setString(3, entrada.getStr("movimento"));
            newCall.registerOutParameter(4, Types.VARCHAR);

            logger.debug("Obtendo o cnpj do autorizador do xml: {}", entrada.toString());
            newCall.execute();
            retorno.add("mensagem", newCall.getString(4));

            logger.debug("Resultado: {}", retorno);
            boolean funcaoSaiuComErro = retorno.getStr("resultado") != null;

            if (funcaoSaiuComErro) {
                logger.debug("Houve um erro ao salvar oa registro na tabela PCAUTDOWNLOADXML: {}", retorno.getStr("mensagem"));
            }
            newCall.close();

        } catch (Exception e) {
            logger.debug("Houve um erro ao obter número e série.", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao salvar oa registro na tabela PCAUTDOWNLOADXML: ", ex);
                }
            }
        }
        return retorno;
    }

    /**
     * Calls OBTERPROXIMONUMERONOTANFE and returns out values 5 to 8 as numero, serie, resultado
     * and mensagem. On a positive resultado the number is cleared and serie set to -1. Example:
     * resultado 2 → numero null, serie -1, mensagem kept. On an exception the model is returned
     * without these keys.
     */
    public Model obterProximoNumeroNotaSerie(Model model) {
        Model retorno = Models.newModel();
        Connection connection = null;
        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("{call OBTERPROXIMONUMERONOTANFE(?,?,?,?,?,?,?,?)}");
            Model entrada = Models.newModel();
            entrada.add("codigoFilial", model.getStr("codigoFilial"));
            entrada.add("numeroTransacao", model.getStr("numeroTransacao"));
            entrada.add("movimento", TipoNf.get(model.getDou("movimento").intValue()).toString());
            entrada.add("sefazOrigem", model.getStr("sefazOrigem"));

            newCall.setString(1, entrada.getStr("codigoFilial"));
            newCall.setString(2, model.getStr("numeroTransacao"));
            newCall.setString(3, entrada.getStr("movimento"));
            newCall.setString(4, model.getStr("sefazOrigem"));
            newCall.registerOutParameter(5, Types.NUMERIC);
            newCall.registerOutParameter(6, Types.NUMERIC);
            newCall.registerOutParameter(7, Types.NUMERIC);
            newCall.registerOutParameter(8, Types.VARCHAR);

            logger.debug("Obtendo proximo numero de nota: {}", entrada.toString());
            newCall.execute();
            retorno.add("numero", newCall.getInt(5));
            retorno.add("serie", newCall.getInt(6));
            retorno.add("resultado", newCall.getInt(7));
            retorno.add("mensagem", newCall.getString(8));

            logger.debug("Resultado: {}", retorno);
            boolean funcaoSaiuComErro = NumberUtilsCustom.toLong(retorno.getStr("resultado")) > 0;

            if (funcaoSaiuComErro) {
                retorno.add("numero", null);
                retorno.add("serie", -1);
                logger.debug("Houve um erro ao obter número e série: {}", retorno.getStr("mensagem"));
            }

            newCall.close();

        } catch (Exception e) {
            logger.debug("Houve um erro ao obter número e série.", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao obter número e série: ", ex);
                }
            }
        }
        return retorno;
    }

    public boolean getExisteCFOP5929(Model busca) {
        return findOracle("consulta-cfop-5929.sql", busca)
                .getInt("qtd") > 0;
    }

    /**
     * Returns the text "S" or "N" rather than a boolean because callers put it straight into
     * script parameters as "prefaturamento". Each call is one query, and many methods here call it
     * again for the same transaction.
     */
    public String isNotaPreFaturada(Long numTransacao) {
        Model model = new Model();
        model.add("numtransacao", numTransacao);
        return findOracle("existe-nota-pre-faturada.sql", model)
                .getInt("qtd") > 0 ? "S" : "N";
    }

    /**
     * The transaction is added only when present, so the script can search by key alone or by key
     * and transaction.
     */
    public Model buscarDadosPorChaveNfe(String chNFe, Long numTransacao) {
        Model model = new Model();
        model.add("chave", chNFe);

        if (ValidatorUtils.notNull(numTransacao)) {
            model.add("numTransacao", numTransacao);
        }
        return findOracle("buscar-notas-por-chave.sql", model);
    }

    /**
     * "S" queries the saída duplicate script and "E" the entrada one; any other tipomov answers
     * false without a query. A count above zero means a duplicate.
     */
    public Boolean existeNotaDuplicadaNoBanco(Model model) {
        Model retorno = null;

        if (model.getStr("tipomov").equals("S")) {
            retorno = findOracle("buscar-nota-duplicada-svc-saida.sql", model);
            if (retorno.getInt("qtd") > 0) {
                return true;
            }
            return false;
        } else {
            if (model.getStr("tipomov").equals("E")) {
                retorno = findOracle("buscar-nota-duplicada-svc-entrada.sql", model);
                if (retorno.getInt("qtd") > 0) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public Model buscarDadosPorNumeroTransacao(String numTransacao) {
        Model model = new Model();
        model.add("numTransacao", numTransacao);
        return findOracle("buscar-dados-notas-por-transacao.sql", model);
    }

    /**
     * Returns the script's "result" column as read by getBoo; the whole row is logged at debug
     * level first.
     */
    public Boolean consumiuNumNota(String numTransacao, TipoNf movimento) {
        Model model = new Model();
        model.add("numTransacao", numTransacao);
        model.add("movimento", movimento.toString());
        Model consultaConsumiu = findOracle("consumiu-num-nota.sql", model);
        logger.debug("consumiuNumNota : " + consultaConsumiu.toString());
        return consultaConsumiu.getBoo("result");
    }

    /**
     * Updates all notes of a receipt to the given status. The pre-billing flag is fixed to "S"
     * here instead of being looked up. SAIDA uses the saída script, anything else the entrada one.
     */
    public boolean atualizarRejeicaoPorRecibo(TipoNf tipoNf, String nRec, String cStat, String msg) {
        Model model = new Model();
        model.add("situacaoNfe", cStat);
        model.add("recibo", nRec);
        model.add("prefaturamento", "S");
        if (tipoNf.equals(TipoNf.SAIDA)) {
            return changeAllOracle("atualizar-rejeicao-por-recibo.sql", model);
        }
        return changeAllOracle("atualizar-rejeicao-por-recibo-entrada.sql", model);
    }

    /**
     * Single script by receipt, with no choice between saída and entrada.
     */
    public void rejeitarNotaPorRecibo(String numeroRecibo, String situacaoNfe) {
        Model model = new Model();
        model.add("situacaoNfe", situacaoNfe);
        model.add("recibo", numeroRecibo);
        changeAllOracle("atualizar-rejeicao-por-recibo-wta.sql", model);
    }

    /**
     * A null TipoNf returns false without writing. Otherwise one script receives the TipoNf text
     * as the movement, plus the looked-up pre-billing flag.
     */
    public boolean atualizarRejeicaoPorNota(TipoNf tipoNf, Long numTransacao, String cStat, String msg) {
        String tpNf = tipoNf == null ? "" : tipoNf.toString();

        if (tpNf.isEmpty()) {
            return false;
        }

        Model model = new Model();
        model.add("movimento", tpNf);
        model.add("situacaoNfe", cStat);
        model.add("numTransacao", numTransacao);
        model.add("prefaturamento", isNotaPreFaturada(numTransacao));

        return changeAllOracle("atualizar-status-rejeicao-nota.sql", model);
    }

    /**
     * Records a cancellation. The pre-billing flag is looked up from the saída transaction found
     * by key, for entrada too; an unknown key gives transaction 0. The event time is parsed as
     * date, 'T', time and offset such as -03:00, and a parse failure becomes a RuntimeException.
     * Movement 1 uses the saída script, 0 the entrada script, and anything else throws.
     */
    public boolean atualizarSituacaoCancelamento(int movimento, String situacao, String chNFe, String especie, String nProt, String dhRegEvento) {
        Model model = Models.newModel();
        model.put("situacaoNfe", situacao);
        model.put("chaveNfe", chNFe);
        model.put("especie", especie);
        model.put("protocoloCancelamento", nProt);
        model.put("prefaturamento", isNotaPreFaturada(obterTransacaoSaida(chNFe)));

        try {
            // An empty event time leaves the cancellation date key unset instead of failing.
            if (!StringUtilsCustom.isEmpty(dhRegEvento)) {
                model.put("dtHoraCancelamentoSefaz", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(dhRegEvento));
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        if (movimento == 1) {
            return changeFirstOracle("atualizarStatusCancelamento.sql", model);
        }
        if (movimento == 0) {
            return changeFirstOracle("atualizarStatusCancelamentoEntrada.sql", model);
        }

        throw new RuntimeException("Movimento inválido: " + movimento);
    }

    /**
     * Fetches the fisco and the complementary message for the note and formats them with limits
     * 5000 (complementary) and 2000 (fisco). The complementary text is stored under both "obsnfe"
     * and "obscomplem". The model is persisted through mensagemAdicionalBs and also returned.
     */
    public Model obterMensagemAdicional(TipoNf tipoNf, String numTransacao, String tipoEmpresa, String codOperacao, boolean possuiCnpj) {

        String obsfisco = mensagemAdicionalBs.consultaMensagemPorMovimento(tipoNf.toString(), numTransacao, tipoEmpresa, codOperacao, possuiCnpj, TipoDocumento.NFE, DocfiscalEnums.TipoInfoAdicional.MSG_FISCO);

        String obscomple = mensagemAdicionalBs.consultaMensagemPorMovimento(tipoNf.toString(), numTransacao, tipoEmpresa, codOperacao, possuiCnpj, TipoDocumento.NFE, DocfiscalEnums.TipoInfoAdicional.MSG_COMPLEMENTAR);
        obscomple = StringUtilsCustom.formatMsgAdicional(obscomple, 5000);
        obsfisco = StringUtilsCustom.formatMsgAdicional(obsfisco, 2000);

        Model modelInfAdic = Models.newModel().add("obsnfe", obscomple);
        modelInfAdic.add("obscomplem", obscomple);
        modelInfAdic.add("obsfisco", obsfisco);
        modelInfAdic.add("movimento", tipoNf.toString());
        modelInfAdic.add("numtransacao", numTransacao);
        mensagemAdicionalBs.atualizarMensagemAdicional(modelInfAdic);

        return modelInfAdic;
    }

    /**
     * Joins each row as "xCampo: xTexto; ". Example: rows A/1 and B/2 → "A: 1; B: 2; ", trailing
     * separator kept. The string is persisted, but the raw list is what the method returns.
     */
    public ListModel obterMensagemObsFisco(TipoNf tipoNf, String numTransacao) {
        ListModel obsFisco = mensagemAdicionalBs.consultaMensagemFiscoPorMovimento(tipoNf.toString(), numTransacao);
        StringBuilder obsFiscoStr = new StringBuilder();

        for (Model model : obsFisco) {
            obsFiscoStr.append(model.getStr("xCampo"))
                    .append(": ")
                    .append(model.getStr("xTexto"))
                    .append("; ");
        }

        Model modelInfAdic = Models.newModel();
        modelInfAdic.add("obsfisco", obsFiscoStr.toString());
        modelInfAdic.add("movimento", tipoNf.toString());
        modelInfAdic.add("numtransacao", numTransacao);
        mensagemAdicionalBs.atualizarMensagemAdicional(modelInfAdic);

        return obsFisco;
    }

    public ListModel obterMensagemObsCont(TipoNf tipoNf, String numTransacao) {
        ListModel obsCont = mensagemAdicionalBs.consultaMensagemContPorMovimento(tipoNf.toString(), numTransacao);

        return obsCont;
    }

    public long getTransacaoVendaInutilizacao(Long numeroNota, String codigoFilial, Long serie, Long ano) {
        Model model = new Model();
        model = model.add("numnota", numeroNota).add("serie", serie).add("codfilial", codigoFilial).add("ano", ano);
        return findOracle("buscar-transacao-venda-intilizacao.sql", model).getLong("numtransacaovenda");
    }

    /**
     * Calls NFE_INUTILIZARNUMERACAO. The date goes as "dd/MM/yyyy" text, so the time of day is
     * dropped, and number, serie and year are narrowed to int. Protocol, environment and user are
     * bound with setObject. Failures are logged at debug level only.
     */
    public void atualizarSituacaoInutilizacao(Long nIni, Long nFim, Date dhRegEvento, String codigoFilial, Long serie, Long ano, String justificativa, String protocolo, final String ambiente, Long codigoUsuario, final String tipoMovimento) {

        Connection connection = null;
        logger.debug("Dara processamento:" + new SimpleDateFormat("dd-MMM-yyyy").format(dhRegEvento));
        logger.debug("Dara processamento, novo formato:" + new SimpleDateFormat("dd/MM/yyyy").format(dhRegEvento));
        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("{call NFE_INUTILIZARNUMERACAO(:P_CODFILIAL, :P_DTHORAPROCESSAMENTO, :P_NUMINICIAL, :P_NUMFINAL,:P_SERIE,:P_ANO,:P_JUSTIFICATIVA,:P_PROTOCOLO,:P_AMBIENTE,:P_CODUSUARIO,:P_TIPOMOV)}");
            newCall.setString("P_CODFILIAL", codigoFilial);
            newCall.setString("P_DTHORAPROCESSAMENTO", new SimpleDateFormat("dd/MM/yyyy").format(dhRegEvento));
            newCall.setInt("P_NUMINICIAL", nIni.intValue());
            newCall.setInt("P_NUMFINAL", nFim.intValue());
            newCall.setInt("P_SERIE", serie.intValue());
            newCall.setInt("P_ANO", ano.intValue());
            newCall.setString("P_JUSTIFICATIVA", justificativa);
            newCall.setObject("P_PROTOCOLO", protocolo);
            newCall.setObject("P_AMBIENTE", ambiente);
            newCall.setObject("P_CODUSUARIO", codigoUsuario);
            newCall.setString("P_TIPOMOV", tipoMovimento);

            newCall.execute();
            newCall.close();

        } catch (Exception e) {
            logger.debug("Houve um erro ao executar procedure de inutilizacao.", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao fechar. Executar procedure de inutilizacao", ex);
                }
            }
        }
    }

    /**
     * Reads the transaction from "numTransacao" and binds it as "numtransacao", together with the
     * note status.
     */
    public void atualizarSituacaoPedidoTv14(Model model) {
        Model params = newModel();
        params.add("situacaonfe", model.getStr("situacaonfe"));
        params.add("numtransacao", model.getStr("numTransacao"));
        changeAllOracle("atualizar-situacao-pcpedcfvmanif.sql", params);
    }

    /**
     * Marks the note as locally in processing with especie "NE"; the other fields are passed as
     * null.
     */
    public void adicionaEmProcessamento(TipoNf tipoNf, long numeroTransacao, String chaveNfe) {
        salvarStatusEnvio(tipoNf, null, null, null, numeroTransacao, TipoSituacaoNfe.NOTA_EM_PROCESSAMENTO_LOCAL.toString(), chaveNfe, ESPECIE_ELETRONICA, null, null, null, null, null);
    }

    /**
     * Writes a log entry first, then the NOTA_REPROVADA_LOCAL status with a null especie, so the
     * transfer sync in salvarStatusEnvio never runs from here.
     */
    public void rejeitarComErroLocal(TipoNf tipoNf, Long numTransacao, String chaveNfe) {
        gerarLogProcessamentoNfe(numTransacao, tipoNf, "Nota reprovada localmente");
        salvarStatusEnvio(tipoNf, null, null, null, numTransacao, TipoSituacaoNfe.NOTA_REPROVADA_LOCAL.toString(), chaveNfe, null, null, null, null, null, null);
    }

    /**
     * Same as above, but with a caller-chosen situation code.
     */
    public void rejeitarComErroLocal(TipoNf tipoNf, Long numTransacao, String chaveNfe, String situacaoNfe) {
        gerarLogProcessamentoNfe(numTransacao, tipoNf, "Nota reprovada localmente");
        salvarStatusEnvio(tipoNf, null, null, null, numTransacao, situacaoNfe, chaveNfe, null, null, null, null, null, null);
    }

    /**
     * Same as the previous variant, but keeps the protocol returned for the note.
     */
    public void rejeitarComErroLocalServicoConsolidacaoIndisponivel(TipoNf tipoNf, Long numTransacao, String chaveNfe, String situacaoNfe, String protocoloNfe) {
        gerarLogProcessamentoNfe(numTransacao, tipoNf, "Nota reprovada localmente");
        salvarStatusEnvio(tipoNf, null, protocoloNfe, null, numTransacao, situacaoNfe, chaveNfe, null, null, null, null, null, null);
    }

    /**
     * The TipoNf code becomes the movement, so code 0 is stored as "E" and any other as "S".
     */
    public void adicionarErroLocal(TipoNf tipoNf, Long numTransacao, int codErroLocal, Long codigoAuxiliar) {
        adicionarItemErroLocal(numTransacao, tipoNf.getCodigo(), codErroLocal, codigoAuxiliar);
    }

    /**
     * Puts the note back to AINDA_NAO_PROCESSADA so the scheduler can pick it up again, after
     * logging why.
     */
    public void reiniciaStatusNotas(TipoNf tipoNf, Long numTransacao, String numerosChaveNf) {
        gerarLogProcessamentoNfe(numTransacao, tipoNf, "Ocorreu erro inesperado, habilitando nota para uma nova tentativa de envio");
        salvarStatusEnvio(tipoNf, null, null, null, numTransacao, TipoSituacaoNfe.AINDA_NAO_PROCESSADA.toString(), numerosChaveNf, ESPECIE_ELETRONICA, null, null, null, null, null);
    }

    /**
     * Stores receipt, batch and receipt time with the given status and especie "NE".
     */
    public void atualizarStatus(TipoNf tipoNf, Long numTransacao, String chaveNfe, String recibo, String idLote, String status, Date dataRecibo) {
        salvarStatusEnvio(tipoNf, recibo, null, idLote, numTransacao, status, chaveNfe, ESPECIE_ELETRONICA, null, null, null, null, dataRecibo);
    }

    /**
     * Finds the entrada linked to a saída transfer. Only when a row exists and the key is
     * non-empty does it copy numtransent, numnota, serie and obsnfe from the first row into the
     * sync parameters. Further rows are ignored.
     */
    public void atualizarRegistroEntrada(Long numTransacao, String chaveSaida, String especie) {
        Model params = Models.newModel();
        params.add("chave", chaveSaida);
        params.add("numtransacao", numTransacao);
        params.add("especie", especie);
        ListModel itemSincronia = listOracle("validar-existencia-entrada-transferencia.sql", params);

        if (itemSincronia != null && itemSincronia.size() > 0 && chaveSaida != null && chaveSaida.length() > 0) {
            String numtransentorigem = itemSincronia.get(0).getStr("numtransent");
            Long numnota = itemSincronia.get(0).getLong("numnota");
            String serie = itemSincronia.get(0).getStr("serie");
            String obsnfe = itemSincronia.get(0).getStr("obsnfe");
            params.add("numtransentorigem", numtransentorigem);
            params.add("numnota", numnota);
            params.add("serie", serie);
            params.add("obsnfe", obsnfe);
            logger.debug("Atualizando nota fiscal de entrada com informação de autorização. Ajustando para " + params);
            changeAllOracle("sincronizar-entrada-vinculada.sql", params);
        }
    }

    /**
     * Mirror of atualizarRegistroEntrada for the saída side. The sale transaction goes under the
     * key "numtransentorigem", and protocol and status are added so the linked saída gets the same
     * authorisation data.
     */
    public void atualizarRegistroSaida(Long numTransacao, String chaveEntrada, String especie, String protocolonfe, String situacaonfe) {
        Model params = Models.newModel();
        params.add("chave", chaveEntrada);
        params.add("numtransacao", numTransacao);
        params.add("especie", especie);
        ListModel itemSincronia = listOracle("validar-existencia-saida-transferencia.sql", params);

        if (itemSincronia != null && itemSincronia.size() > 0 && chaveEntrada != null && chaveEntrada.length() > 0) {
            logger.debug("Item a ser atualizado : " + itemSincronia.toString());
            Long numtransentorigem = itemSincronia.get(0).getLong("numtransvenda");
            Long numnota = itemSincronia.get(0).getLong("numnota");
            String serie = itemSincronia.get(0).getStr("serie");
            params.add("numtransentorigem", numtransentorigem);
            params.add("numnota", numnota);
            params.add("serie", serie);
            params.add("protocolonfe", protocolonfe);
            params.add("situacaonfe", situacaonfe);
            logger.debug("Atualizando nota fiscal de saida com informação de autorização. Ajustando para " + params);
            changeAllOracle("sincronizar-saida-vinculada.sql", params);
        }
    }

    @Override
    public DocfiscalEnums.TipoServico getServico() {
        return DocfiscalEnums.TipoServico.NFE;
    }

    public ListModel listarFilial() {
        return listOracle("listar-filiais.sql");
    }

    /**
     * SAIDA reads the saída script; any other value, null included, reads the entrada one.
     */
    public Model obterCodigoFilialPorTransacao(Model model, TipoNf tipoNf) {
        if (tipoNf == TipoNf.SAIDA) {
            return findOracle("obter-codigo-filial-por-transacao.sql", model);
        }
        return findOracle("obter-codigo-filial-por-transacao-entrada.sql", model);
    }

    /**
     * Counts notes by key, environment abbreviation and movement; callers read the count from the
     * returned row.
     */
    public Model obterQuantidadeNfeDuplicadasPorChave(String chNFe, DocfiscalEnums.TipoAmbiente tipoAmbiente, String movimento) {
        Model model = newModel().add("chave", chNFe).add("tipoAmbiente", tipoAmbiente.getSigla()).add("movimento", movimento);
        return findOracle("obter-quantidade-nfe-duplicadas-por-chave.sql", model);
    }

    public Model obterQuantidadeCcNfeDuplicadasPorChave(String chNFe, DocfiscalEnums.TipoAmbiente tipoAmbiente) {
        Model model = newModel().add("chave", chNFe).add("tipoAmbiente", tipoAmbiente.getSigla());
        return findOracle("obter-quantidade-cc-nfe-duplicadas-por-chave.sql", model);
    }

    /**
     * Writes a processing log only when forced or when the server flag for processing logs is on.
     * A null TipoNf is logged at debug level and dropped. The log model carries transaction,
     * movement text and message.
     */
    public void gerarLogProcessamentoNfe(final Long numTransacao, TipoNf tipoVenda, String msg, boolean forcarLog) {
        if (!forcarLog && !configuracaoBs.getServidorGeralGerarLogProcessamento()) {
            return;
        }

        String tpVenda = tipoVenda == null ? "" : tipoVenda.toString();
        if (tpVenda.isEmpty()) {
            logger.debug("Tipo de venda desconhecido. Falhou ao gerar log de processamento na transacao: {}", numTransacao);
            return;
        }

        Model model = newModel();
        model.add("numtransacao", numTransacao);
        model.add("movimento", tpVenda);
        model.add("log", msg);

        logger.debug("numtransacao: " + numTransacao);
        logger.debug("movimento: " + tpVenda);
        gerarLogProcessamentoNfe(model);
    }

    /**
     * Unforced variant, so the configuration flag decides.
     */
    public void gerarLogProcessamentoNfe(final Long numTransacao, TipoNf tipoVenda, String msg) {
        gerarLogProcessamentoNfe(numTransacao, tipoVenda, msg, false);
    }

    /**
     * Tries to insert the log. On any failure it runs the delete script with the same model
     * instead, and a failure there is logged. Neither error reaches the caller, and the original
     * log entry is not retried.
     */
    public void gerarLogProcessamentoNfe(Model model) {
        try {
            inserirLogProcessamentoNfe(model);
        } catch (Exception e) {
            try {
                deletarLogProcessamentoNfe(model);
            } catch (Exception d) {
                logger.error("Erro ao deletar registros de processamento da NFe");
            }
        }
    }

    /**
     * Writes the status URI into the caller's model before the query, so the model is changed.
     * True only when the returned code equals SERVICO_EM_OPERACAO's text.
     */
    public boolean servidorSefazAtivo(Model model) {
        model.add("uri", configuracaoBs.getConsultaStatusUri(model));
        Model status = configuracaoBs.consultarStatusNfe(model);
        return TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString().equals(status.getStr("code"));
    }

    private void inserirLogProcessamentoNfe(Model model) {
        addOracle("inserir-log-processamento-nfe.sql", model);
    }

    private void deletarLogProcessamentoNfe(Model model) {
        addOracle("deletar-log-processamento.sql", model);
    }

    /**
     * The movement text is mapped through TipoNf.get. SAIDA uses the saída contingency script, any
     * other result the entrada one; the pre-billing flag is added for both.
     */
    public void atualizarDadosContingencia(Model model) {
        TipoNf tpNf = TipoNf.get(model.getStr("movimento"));
        model.add("prefaturamento", isNotaPreFaturada(model.getLong("numTransacao")));
        if (tpNf.equals(TipoNf.SAIDA)) {
            changeAllOracle("atualizar-situacao-contingencia-saida.sql", model);
        } else {
            changeAllOracle("atualizar-situacao-contingencia-entrada.sql", model);
        }
    }

    /**
     * Upsert by count: no XML stored yet for the transaction and movement → insert, otherwise
     * update the first match. The count and the write are separate calls.
     */
    public void salvarXml(Model model) {
        if (findOracle("obter-quantidade-xml-por-transacao-movimento.sql", model).getInt("quantidade") == 0) {
            addOracle("inserir-xml-por-transacao-movimento.sql", model);
        } else {
            changeFirstOracle("atualizar-xml-por-transacao-movimento.sql", model);
        }
    }

    public void salvarHoraEntrada(Model model) {
        changeAllOracle("atualizar-hora-entrada.sql", model);
    }

    /**
     * Only the saída variant adds the pre-billing flag, because its script may target the
     * pre-billing tables.
     */
    public void SalvarHoraSaida(Model model) {
        model.add("prefaturamento", isNotaPreFaturada(model.getLong("numtransacao")));
        changeAllOracle("atualizar-hora-saida.sql", model);
    }

    /**
     * Same count-then-insert-or-update pattern, keyed by the number range and CNPJ.
     */
    public void salvarXmlInutilizacao(String numnotainicial, String numnotafinal, String cnpj, String xml) {
        Model model = newModel()
                .add("numnotainicial", numnotainicial)
                .add("numnotafinal", numnotafinal)
                .add("cnpj", cnpj)
                .add("xml", xml);

        if (findOracle("obter-quantidade-xml-inutilizacao-por-transacao-movimento.sql", model).getInt("quantidade") == 0) {
            addOracle("inserir-xml-inutilizacao-por-transacao-movimento.sql", model);
        } else {
            changeFirstOracle("atualizar-xml-inutilizacao-por-transacao-movimento.sql", model);
        }
    }

    public Model getXml(String numTransacao, String movimento) {
        Model model = newModel().add("numTransacao", numTransacao).add("movimento", movimento);
        return findOracle("obter-xml-por-transacao-movimento.sql", model);
    }

    /**
     * The situations always go as a list. The filial is added only when non-empty, so the reset
     * scripts can run for one filial or for all.
     */
    public void reiniciarNfsPendentes(String codfilial, Integer... situacoes) {
        Model parametro = Models.newModel();
        parametro.add("situacoes", Arrays.asList(situacoes));

        if (!StringUtilsCustom.isEmpty(codfilial)) {
            parametro.add("codfilial", codfilial);
        }
        reiniciarNfes(parametro);
    }

    public void reiniciarNfsPendentes(Integer... situacoes) {
        Model parametro = Models.newModel();
        parametro.add("situacoes", Arrays.asList(situacoes));
        reiniciarNfes(parametro);
    }

    /**
     * Resets entrada, saída and pre-billed saída notes in that order with the same parameters; an
     * error in one script stops the later ones.
     */
    private void reiniciarNfes(Model parametro) {
        changeAllOracle("reiniciar-notas-pendentes-entrada.sql", parametro);
        changeAllOracle("reiniciar-notas-pendentes-saida.sql", parametro);
        changeAllOracle("reiniciar-notas-pendentes-saida-prefat.sql", parametro);
    }

    /**
     * Stores the EPEC status. Contingency and registration times are kept only for
     * EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA. Emission type becomes the EPEC code for that
     * status or EVENTO_REGISTRADO_VINCULACAO_NFE, and the NORMAL code otherwise, so any other
     * status sets emission back to normal. SAIDA uses the saída script, anything else the entrada
     * one.
     */
    public boolean atualizarStatusEnvioEpec(String chaveAcesso, Long numeroTransacao, Integer status, String numeroLote, String protocolo, TipoNf tipoNf, Date dataHoraContigencia, Date dataHoraRegistroEpec) {
        Model model = newModel();
        model.add("chaveNfe", chaveAcesso);
        model.add("numTransacao", numeroTransacao);
        model.add("situacaoNfeEpec", status);
        model.add("numLoteEpec", numeroLote);
        model.add("protocoloNfeEpec", protocolo);
        // The reset after a failed send passes no status (null): no EPEC code then.
        int situacao = status == null ? 0 : status;
        if (TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.getCodigo() == situacao) {
            model.add("dataHoraContigencia", dataHoraContigencia);
            model.add("dataHoraRegistroEpec", dataHoraRegistroEpec);
        }
        if (TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.getCodigo() == situacao || TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.getCodigo() == situacao) {
            model.add("tipoEmissao", String.valueOf(TipoEmissaoNFe.EPEC.getCodigo()));
        } else {
            model.add("tipoEmissao", String.valueOf(TipoEmissaoNFe.NORMAL.getCodigo()));
        }
        model.add("especie", ESPECIE_ELETRONICA);
        model.add("prefaturamento", isNotaPreFaturada(numeroTransacao));

        if (tipoNf == TipoNf.SAIDA) {
            return changeFirstOracle("atualizar-status-envio-epec.sql", model);
        }
        return changeFirstOracle("atualizar-status-envio-entrada-epec.sql", model);
    }

    /**
     * The movement is compared case-insensitively with SAIDA's text; any other value reads the
     * entrada script.
     */
    public Model obterNotaAEnviarEpec(Model model) {
        if (model.getStr("movimento").equalsIgnoreCase(TipoNf.SAIDA.toString())) {
            return findOracle("obter-notas-a-enviar-em-epec-saida.sql", model);
        }

        return findOracle("obter-notas-a-enviar-em-epec-entrada.sql", model);
    }

    /**
     * Marks the batch as sent in entrada, saída and pre-billed saída in that order. If one script
     * throws, the later ones are skipped and the error is only logged.
     */
    public void marcarNfEnviada(String idLote) {
        try {
            Model params = Models.newModel();
            params.add("numlotenfe", idLote);
            changeAllOracle("marcar-enviada-sefaz-entrada.sql", params);
            changeAllOracle("marcar-enviada-sefaz-saida.sql", params);
            changeAllOracle("marcar-enviada-sefaz-saida-prefat.sql", params);
        } catch (Exception e) {
            logger.error("Não foi possivel atualizar o dado \"ENVIADA\" do registro da nota. {}", e);
        }
    }

    public void inserirDuplicata(Model dupModel) {
        try {
            logger.debug("Inserindo duplicada {}", dupModel);
            addOracle("inserir-duplicata.sql", dupModel);
        } catch (Exception e) {
            logger.error("Não foi possivel inserir duplicada: {} {}", dupModel, e);
        }
    }

    /**
     * Any failure returns an empty list, so callers cannot tell a failed query from a transaction
     * with no matching instalment.
     */
    public ListModel buscarDuplicatasConsolidadas(Long numTransacao, String prestacao, String tipoMovimento) {
        try {
            Model params = Models.newModel();
            params.add("numtransacao", numTransacao);
            params.add("prest", prestacao);
            params.add("movimento", tipoMovimento);
            return listOracle("obter-prestacao-transacao.sql", params);
        } catch (Exception e) {
            return Models.newListModel();
        }
    }

    public Model obterDataRegistroEpec(Long numTransacao, String movimento) {
        Model params = Models.newModel();
        params.add("numTransacao", numTransacao);
        params.add("movimento", movimento);
        return findOracle("obter-data-registro-epec.sql", params);
    }

    public Model obterSituacaoNfeEpec(Model params) {
        return findOracle("obter-situacao-nfe-epec.sql", params);
    }

    /**
     * Adds the pre-billing flag from "numTransacao" before the update, changing the caller's
     * model.
     */
    public boolean atualizarSituacaoNfeEpec(Model params) {
        params.add("prefaturamento", isNotaPreFaturada(params.getLong("numTransacao")));
        return changeAllOracle("atualizar-situacao-nfe-epec.sql", params);
    }

    /**
     * Lists the notes to change and runs the alter script once per row, with the row itself as
     * parameters.
     */
    public void atualizarNotasEspecieTp() {
        ListModel listaNfe = listOracle("listar-nfe-especie-tp.sql");
        for (Model nfe : listaNfe) {
            changeAllOracle("alterar-nfe-especie.sql", nfe);
        }
    }

    /**
     * Same per-row pattern as atualizarNotasEspecieTp, using the transfer scripts.
     */
    public void atualizarNotasTransferenciaNumNotaDiferente() {
        ListModel listaNfe = listOracle("listar-transferencias-numnota-diferente.sql");
        for (Model nfe : listaNfe) {
            changeAllOracle("alterar-transferencia-numnota-diferente.sql", nfe);
        }
    }

    public Model obterNotaPcInutilizacaoNfe(Model params) {
        return findOracle("consulta-nfe-pcinutlizacaonfe.sql", params);
    }

    /**
     * Sets fixed values for programa and tabela, then cuts observacoes to 100 and observacoes2 to
     * 2000 characters. Example: a 150-character observation keeps its first 100. An insert failure
     * is logged and not rethrown.
     */
    public void inserirLogAlteracaoDadosNfe(Model model) {
        model.put("programa", "DOCFISCAL_1.3.187");
        model.put("tabela", "SERVIDOR_NFE_3.1");

        if (model.getStr("observacoes").length() > 100) {
            model.add("observacoes", model.getStr("observacoes").substring(0, 100));
        }

        if (model.getStr("observacoes2").length() > 2000) {
            model.add("observacoes2", model.getStr("observacoes2").substring(0, 2000));
        }

        try {
            addOracle("inserir-log-alteracao-dados-nfe.sql", model);
        } catch (Exception e) {
            logger.error("Não foi possivel inserir PCLOGALTERACAODADOS: {}", e);
        }
    }

    /**
     * CT-e variant with the same fixed values and limits but its own insert script.
     */
    public void inserirLogAlteracaoDadoscte(Model model) {
        model.put("programa", "DOCFISCAL_1.3.187");
        model.put("tabela", "SERVIDOR_NFE_3.1");

        if (model.getStr("observacoes").length() > 100) {
            model.add("observacoes", model.getStr("observacoes").substring(0, 100));
        }

        if (model.getStr("observacoes2").length() > 2000) {
            model.add("observacoes2", model.getStr("observacoes2").substring(0, 2000));
        }
        try {
            addOracle("inserir-log-alteracao-dados-cte.sql", model);
        } catch (Exception e) {
            logger.error("Não foi possivel inserir PCLOGALTERACAODADOS: {}", e);
        }
    }

    /**
     * Reads parameter QTDEPROCNFE as a number; a zero result falls back to 999.
     */
    public Long obterQuantidadeProcessamentoNFe() {
        Model model = newModel();
        model.add("nomeParametro", "QTDEPROCNFE");
        Long resultado = configuracaoBs.obterParamFilialComoNumber(model).getLong("resultado");

        if (resultado == 0) {
            resultado = 999L;
        }

        return resultado;
    }

    public void reiniciarTentativaEnvioParaRejeicao(TipoNf tipo, Long numTransacao) {
        Model model = newModel()
                .add("numTransacao", numTransacao)
                .add("movimento", tipo.toString());

        model.add("prefaturamento", isNotaPreFaturada(numTransacao));
        changeAllOracle("reiniciar-tentativo-envio-rejeicao.sql", model);
    }

    /**
     * Returns 0 when no saída matches the key, which callers such as atualizarSituacaoCancelamento
     * still pass on to the pre-billing lookup.
     */
    public Long obterTransacaoSaida(String chaveNfe) {
        Model params = newModel().add("chaveNfe", chaveNfe);
        Model transacao = findOracle("obter-transacao-saida-por-chave.sql", params);
        if (notNull(transacao)) {
            return transacao.getLong("numtransvenda");
        }
        return 0L;
    }

    public int obterQuantidadeCFOPNotaReferenciada(Long numeroTransacao) {
        Model params = newModel().add("numTransacao", numeroTransacao);
        int quantidade = findOracle("obter-quantidade-cfop-nota-referenciada.sql", params).getInt("contador");
        return quantidade;
    }

    /**
     * True only when a row exists, movestoqueimport is "I" and tipodescarga is "N" or "F"; no row
     * gives false.
     */
    public boolean validarAlteracaoNotaEntradaDesembaraco(String chaveNfe) {
        Model params = newModel().add("chaveNfe", chaveNfe);
        Model nota = findOracle("validar-nota-entrada-desembaraco.sql", params);
        boolean notaImportacaoEmTransito = false;
        boolean tipoDescarga = false;
        if (notNull(nota)) {
            notaImportacaoEmTransito = "I".equals(nota.getStr("movestoqueimport"));
            tipoDescarga = "N".equals(nota.getStr("tipodescarga")) || "F".equals(nota.getStr("tipodescarga"));
        }
        return notaImportacaoEmTransito && tipoDescarga;
    }

    /**
     * Logs the partilha values read before a recalculation, but only when aliqinterorigpart is
     * above zero. The second text lists "name: value" pairs separated by " , " and ends with the
     * transaction. Its length goes through the 2000-character cut in inserirLogAlteracaoDadosNfe.
     */
    public void inserirLogAlteracaoDadosStatusNaoConhecido(Model retorno, Long numTransacao) {
        StringBuilder observacoes = new StringBuilder();
        observacoes.append("VALORES DA PCMOVCOMPLE ANTES DE VERIFICAR O CALCULO DO ICMS PARTILHA");
        if (retorno.getDou("aliqinterorigpart") > 0) {
            StringBuilder observacoes2 = new StringBuilder();
            observacoes2.append("vlfcppart: ").append(retorno.getDou("vlfcppart").toString()).append(" , ");
            observacoes2.append("vlicmspart: ").append(retorno.getDou("vlicmspart").toString()).append(" , ");
            observacoes2.append("vlbasepartdest: ").append(retorno.getDou("vlbasepartdest").toString()).append(" , ");
            observacoes2.append("aliqfcp: ").append(retorno.getDou("aliqfcp").toString()).append(" , ");
            observacoes2.append("aliqinternadest: ").append(retorno.getDou("aliqinternadest").toString()).append(" , ");
            observacoes2.append("aliqinterorigpart: ").append(retorno.getDou("aliqinterorigpart").toString()).append(" , ");
            observacoes2.append("vlicmspartdest: ").append(retorno.getDou("vlicmspartdest").toString()).append(" , ");
            observacoes2.append("percprovpart: ").append(retorno.getDou("percprovpart").toString()).append(" , ");
            observacoes2.append("vlicmsdifaliqpart: ").append(retorno.getDou("vlicmsdifaliqpart").toString()).append(" , ");
            observacoes2.append("percbaseredpart: ").append(retorno.getDou("percbaseredpart").toString()).append(" , ");
            observacoes2.append("vlicmspartrem: ").append(retorno.getDou("vlicmspartrem").toString());
            observacoes2.append(" | NUMTRASACAO:").append(numTransacao);
            Model model = newModel();
            model.add("observacoes", observacoes);
            model.add("observacoes2", observacoes2);
            inserirLogAlteracaoDadosNfe(model);
        }
    }

    public ListModel obterValoresIcmsPartilha(Long transacao, String movimento) {
        ListModel valores = listOracle("obter-valores-icms-partilha.sql", newModel().add("movimento", movimento).add("numTransacao", transacao));
        return valores;
    }

    public int obterQuantidadeNotaReferenciadaMenor2016(Long numeroTransacao) {
        Model params = newModel().add("numTransacao", numeroTransacao);
        int quantidade = findOracle("obter-quantidade-nota-referenciadaantes2016.sql", params).getInt("contador");
        return quantidade;
    }

    /**
     * A failed lookup keeps the empty model and yields false; only a result of exactly "S" yields
     * true.
     */
    public boolean obterParametroGeraDescFinXMLNFe(String codFilial) {
        Model params = newModel();
        params.add("nomeParametro", "GERADESCFINXMLNFE");
        params.add("codigoFilial", codFilial);
        Model geraDescFinXMLNFe = newModel();
        try {
            geraDescFinXMLNFe = configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
        }
        return "S".equals(geraDescFinXMLNFe.getStr("resultado"));
    }

    /**
     * Boolean check through its own script, separate from the S/N text of isNotaPreFaturada.
     */
    public boolean isPrefat(Long numTransacao) {
        Model params = newModel().add("numTransacao", numTransacao);
        Integer quantidadeNota = findOracle("verificar-nota-pre-fat.sql", params).getInt("contador");
        return quantidadeNota > 0;
    }

    public boolean isProcessoPrefatAtivo() {
        return findOracle("verificar-processo-pre-fat-ativo.sql").getInt("quantidade") > 0;
    }

    /**
     * Counts first and runs the update only when the count is above zero.
     */
    public void atualizarNotasSaidasAutorizadasComDtCancel() {
        Model contador = findOracle("obter-contador-notas-saidas-autorizadas-com-dtcancel.sql");
        if (notNull(contador) && contador.getInt("contador") > 0) {
            changeAllOracle("atualizar-notas-saidas-autorizadas-com-dtcancel.sql", newModel());
        }
    }

    public void reiniciarNfsAutorizadasPrefat() {
        changeAllOracle("atualizar-situacao-notas-aprovadas-prefat.sql", newModel());
    }

    /**
     * Unlike obterParametroGeraDescFinXMLNFe, a lookup error is logged and answers false at once.
     */
    public boolean obterParametroGeraGrupoRespTecnico(String codFilial) {
        Model params = newModel();
        params.add("nomeParametro", "GERARGRUPORESPTECNICONFE");
        params.add("codigoFilial", codFilial);
        Model geraGrupoRespTecnico = newModel();
        try {
            geraGrupoRespTecnico = configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao obter o parametro GERARGRUPORESPTECNICONFE.", e);
            return false;
        }
        return "S".equals(geraGrupoRespTecnico.getStr("resultado"));
    }

    /**
     * Adds the pre-billing flag, then runs the description insert; a failure is logged and not
     * rethrown.
     */
    public void inserirDescProdutoNaMovimentacao(Model inserirDescricao) {
        inserirDescricao.add("prefaturamento", isNotaPreFaturada(inserirDescricao.getLong("numtransacao")));
        try {
            changeAllOracle("inseri-descricaonfe-na-movimentacao.sql", inserirDescricao);
        } catch (Exception e) {
            logger.error("Erro ao inserir descrição do produto na movimentacao", e);
        }
    }

    /**
     * Reads a per-filial parameter as text; true only for "S". A lookup error is logged and
     * answers false.
     */
    public boolean obterParametroComoVarchar2(String codFilial, String nomeParam) {
        Model params = newModel();
        params.add("nomeParametro", nomeParam);
        params.add("codigoFilial", codFilial);
        Model getParametro = newModel();
        try {
            getParametro = configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao obter parametro da rotina 132, como varchar2.", e);
        }
        return "S".equals(getParametro.getStr("resultado"));
    }

    /**
     * Entrada counterpart of obterTransacaoSaida; returns 0 when no note matches the key.
     */
    public Long obterTransacaoEntrada(String chaveNfe) {
        Model params = newModel().add("chaveNfe", chaveNfe);
        Model transacao = findOracle("obter-transacao-entrada-por-chave.sql", params);
        if (notNull(transacao)) {
            return transacao.getLong("numtransent");
        }
        return 0L;
    }

    public void atualizarNfEnviadaSemRetornoPrefat(Long numtransacao, String enviadaSemResposta) {
        Model params = Models.newModel();
        params.add("numtransvenda", numtransacao);
        params.add("enviadasemresposta", enviadaSemResposta);
        changeAllOracle("atualizar-notas-enviada-sem-resposta-prefat.sql", params);
    }

    /**
     * Runs the homologação script, then the produção script, through the inherited changeAll
     * rather than the Oracle helpers used elsewhere.
     */
    public void atualizarWebservicePA() {
        changeAll("atualizar-webservice-nfe-para-homologacao.sql", Models.newModel());
        changeAll("atualizar-webservice-nfe-para-producao.sql", Models.newModel());
    }

    /**
     * True only when a row exists and its deveAlterar column is "S"; getCabecalhos calls this once
     * per header.
     */
    public boolean deveAtualizarData(Long numtransacao) {
        Model params = Models.newModel().add("numtransacao", numtransacao);
        Model retorno = findOracle("deve-atualizar-data-prefat-nfe.sql", params);
        logger.debug("deveAtualizarData: ", retorno);

        boolean deveAlterar = false;
        if (notNull(retorno)) {
            deveAlterar = "S".equals(retorno.getStr("deveAlterar"));
        }
        return deveAlterar;
    }

    /**
     * Calls PROC_COD_BENEFICIO_FISCAL_NFE with transaction, movement and pre-billing flag; errors
     * are logged only.
     */
    public void processarBeneficioFiscal(Long numTransacao, String movimento, String prefat) {

        logger.debug("Executar a PROC_COD_BENEFICIO_FISCAL_NFE. NumTransacao: {} TipoMov: {} Prefat: {}", numTransacao, movimento, prefat);

        Connection connection = null;
        try {
            logger.debug("Processando Benefício Fiscal para NF-e");
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            CallableStatement newCall = connection.prepareCall("{call PROC_COD_BENEFICIO_FISCAL_NFE(:P_TRANSACAO, :P_TIPOMOV, :P_PREFAT)}");
            newCall.setLong("P_TRANSACAO", numTransacao);
            newCall.setString("P_TIPOMOV", movimento);
            newCall.setString("P_PREFAT", prefat);
            newCall.execute();
            newCall.close();

        } catch (Exception e) {
            logger.error("Erro ao processando Benefício Fiscal para NF-e: ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conexão ao banco ao processando Benefício Fiscal para NF-e: ", ex);
                }
            }
        }
    }

    private Model obterDataEntregaSaida(Long numeroTransacao) {
        Model entrega = findOracle("obter-dtentrega-saida.sql", newModel().add("numtransacao", numeroTransacao));
        return entrega;
    }

    /**
     * True only when the parameter's text result is "DE"; a lookup error is logged and answers
     * false.
     */
    public boolean utilizaDataEntregaComoVencimento(String codFilial, String nomeParam) {
        Model params = newModel();
        params.add("nomeParametro", nomeParam);
        params.add("codigoFilial", codFilial);
        Model getParametro = newModel();
        try {
            getParametro = configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao obter parametro da rotina 132, como varchar2.", e);
        }
        return "DE".equals(getParametro.getStr("resultado"));
    }

    /**
     * Delegates to obterParametroComoVarchar2, so a failed lookup answers false.
     */
    public boolean utilizaCentralDeFaturamento() {
        return obterParametroComoVarchar2("99", "UTILIZACENTRALFATURAMENTO");
    }

    /**
     * Returns an empty string when the query fails or finds no row; the pre-billing flag selects
     * where the script reads.
     */
    public String obterMensagemObservacaoSaida(Long numtransacao) {
        Model params = Models.newModel();
        params.add("numtransacao", numtransacao);
        params.add("prefaturamento", isNotaPreFaturada(numtransacao));
        Model mensagem = null;
        String obsnfe = "";
        try {
            mensagem = findOracle("obter-mensagem-obsnfe-saida.sql", params);
        } catch (Exception e) {
            logger.error("Erro ao obter a mensagem adicional da nfe.", e);
        }

        if (notNull(mensagem)) {
            obsnfe = mensagem.getStr("obsnfe");
        }

        return obsnfe;
    }

    /**
     * Writes the observation with the pre-billing flag; a failure is logged and not rethrown.
     */
    public void atualizarMensagemObservacaoSaida(Long numtransacao, String mensagem) {
        Model params = Models.newModel();
        params.add("numtransacao", numtransacao);
        params.add("prefaturamento", isNotaPreFaturada(numtransacao));
        params.add("obsnfe", mensagem);
        try {
            changeAllOracle("atualizar-mensagem-obsnfe-saida.sql", params);
        } catch (Exception e) {
            logger.error("Erro ao atualizar a mensagem adicional da nfe.", e);
        }
    }

    /**
     * "S" writes the saída script with the pre-billing flag; any other movement writes the entrada
     * script. Errors are logged with transaction and movement.
     */
    public void gravarCodigoNumericoChave(Long numtransacao, String movimento, String codigoNumericoChave) {
        Model params = Models.newModel();
        try {
            if ("S".equals(movimento)) {
                params.add("numtransacao", numtransacao);
                params.add("prefaturamento", isNotaPreFaturada(numtransacao));
                params.add("codigonumerico", codigoNumericoChave);
                changeAllOracle("gravar-codigo-numerico-chave-nfe-saida.sql", params);
            } else {
                params.add("numtransacao", numtransacao);
                params.add("codigonumerico", codigoNumericoChave);
                changeAllOracle("gravar-codigo-numerico-chave-nfe-entrada.sql", params);
            }

        } catch (Exception e) {
            logger.error("Erro ao gravar o codigo numerico da chave nfe (transação " + numtransacao + " movimento " + movimento + ").", e);
        }
    }

    /**
     * Returns an empty string when the lookup fails or finds nothing; "S" reads the saída script,
     * anything else the entrada one.
     */
    public String getCodigoNumericoChave(Long numtransacao, String movimento) {
        Model params = Models.newModel();
        String codigoNumericoChave = "";
        Model busca = null;
        try {
            if ("S".equals(movimento)) {
                params.add("numtransacao", numtransacao);
                params.add("prefaturamento", isNotaPreFaturada(numtransacao));
                busca = findOracle("obter-codigonumericochave-nfecte-saida.sql", params);
            } else {
                params.add("numtransacao", numtransacao);
                busca = findOracle("obter-codigonumericochave-nfecte-entrada.sql", params);
            }
        } catch (Exception e) {
            logger.error("Erro ao buscar o codigo numerico da chave nfe (transação " + numtransacao + " movimento " + movimento + ").", e);
        }

        if (notNull(busca)) {
            codigoNumericoChave = busca.getStr("codigonumericochave");
        }

        return codigoNumericoChave;
    }

    /**
     * Rejects the note with the closing-time situation and a null key, then records a local error
     * whose message code is that situation's code, with auxiliary code 0.
     */
    public void registrarErroPorNotaFaturadaFechamentoDiario(TipoNf tipoNf, long numeroTransacao) {
        rejeitarComErroLocal(tipoNf, numeroTransacao, null, TipoSituacaoNfe.NOTA_REPROVADA_lOCAL_HORARIO_FECHAMENTO_DIARIO.toString());
        adicionarErroLocal(tipoNf, numeroTransacao, TipoSituacaoNfe.NOTA_REPROVADA_lOCAL_HORARIO_FECHAMENTO_DIARIO.getCodigo(), 0L);
    }
}
