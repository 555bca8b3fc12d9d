/*
 * Reconciles pending CT-e rows from buscar-cts-cancelar-inutilizar.sql against a situation lookup
 * by access key, one row at a time. When the lookup reports the key as authorized or cancelled,
 * gerarCtCancelado runs CTE_CANCELARNUMERACAO to obtain a new transaction number,
 * CteCancelamentoService is asked to cancel under that number, and the row is updated through
 * atualizarRegistroProcessado and preencherDtCancelCte. When the lookup reports the key as
 * nonexistent, its single number is submitted for inutilização through CteInutilizacaoService
 * instead. processar drives all of this, and a failure on one row is logged without stopping the
 * loop.
 */
package br.com.miletix.docfiscal.tools.ctesemretornosvc.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.cancelamento.RespostaCancelamento;
import br.com.miletix.docfiscal.domain.cancelamento.cte.CancelamentoCteInfo;
import br.com.miletix.docfiscal.domain.cancelamento.cte.CteCancelamentoService;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ReciboConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetConsSitCTe;
import br.com.miletix.docfiscal.domain.inutilizacao.RespostaInutilizacao;
import br.com.miletix.docfiscal.domain.inutilizacao.cte.CteInutilizacaoService;
import br.com.miletix.docfiscal.domain.inutilizacao.cte.InutilizacaoCteInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CteSemRetornoSvcBs extends BusinessService {

    /**
     * Situation lookup whose returned status chooses between the cancellation path and the
     * inutilização path in processar.
     */
    @Autowired
    private ReciboConhecimentoTransporteBs consulta;

    @Autowired
    private CteCancelamentoService cteCanc;

    @Autowired
    private CteInutilizacaoService cteInut;

    private static final Logger logger = LoggerFactory.getLogger(CteSemRetornoSvcBs.class);

    /**
     * Each returned row must carry chavecte, numnota, serie, tipomov, codfilial, recibocte,
     * ambiente, data, codclifornec and numtransacao, because processar reads all of them.
     */
    public ListModel obterCtsCancelar() {
        return listOracle("buscar-cts-cancelar-inutilizar.sql");
    }

    /**
     * Marks the source row as handled, keyed by numtransacao. dtinutilizacao is added to the
     * parameters only when inutilizada is true, so the cancellation paths never send it.
     */
    public void atualizarRegistroProcessado(Long numtransacao, Long numtransacaoNova, String tipoMov, String msg, String reciboCte, boolean inutilizada) {
        Model params = Models.newModel();
        params.add("numtransacao", numtransacao);
        params.add("tipomov", tipoMov);
        params.add("recibocte", reciboCte);
        params.add("numtransacaonova", numtransacaoNova);
        params.add("mensagem", msg);

        if (inutilizada) {
            params.add("dtinutilizacao", new Date());
        }
        changeAllOracle("atualizar-pcinutilizarcte.sql", params);
    }

    /**
     * Stamps the current time as dtcancel. processar passes the new transaction number after a
     * cancellation and the original number after an inutilização, because no new transaction
     * exists then.
     */
    public void preencherDtCancelCte(Long numtransacaoNova) {
        Model params = Models.newModel();
        params.add("numtransacao", numtransacaoNova);
        params.add("dtcancel", new Date());
        changeAllOracle("atualizar-data-cancelamento.sql", params);
    }

    /**
     * Opens its own connection and calls the procedure with twelve inputs from params and one
     * NUMERIC output, which becomes the return value. getLong maps an SQL NULL output to 0, and
     * processar treats 0 as failure. Errors while closing are only logged, but any SQLException
     * from the call itself propagates to processar's per-row catch.
     */
    private Long gerarCtCancelado(Model params) throws SQLException {

        logger.debug("Inserindo CT cancelado");

        Connection connection = null;
        CallableStatement callableStatement = null;

        long numeroNota = 0;

        try {
            connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
            callableStatement = connection.prepareCall("begin " + "CTE_CANCELARNUMERACAO(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end;");
            callableStatement.setString(1, params.getStr("codfilial"));
            // Both data here and dtautor below must be non-null, because getTime on a null date
            // throws and the row is then skipped.
            callableStatement.setDate(2, new java.sql.Date(params.getDate("data").getTime()));
            callableStatement.setLong(3, params.getLong("numnota"));
            callableStatement.setString(4, params.getStr("serie"));
            callableStatement.setLong(5, params.getLong("codclifornec"));
            callableStatement.setString(6, params.getStr("chave"));
            callableStatement.setString(7, params.getStr("protocoloautor"));
            callableStatement.setDate(8, new java.sql.Date(params.getDate("dtautor").getTime()));
            // Parameters 9 and 10 are always sent as SQL NULL.
            callableStatement.setString(9, null);
            callableStatement.setString(10, null);
            callableStatement.setString(11, params.getStr("ambiente"));
            callableStatement.setString(12, params.getStr("tipomov"));
            callableStatement.registerOutParameter(13, Types.NUMERIC);
            callableStatement.execute();
            numeroNota = callableStatement.getLong(13);
            callableStatement.close();
        } finally {
            if (callableStatement != null) {
                try {
                    callableStatement.close();
                } catch (SQLException ex) {
                    logger.error("Erro ao fechar statement ao cancelar numera\u00e7\u00e3o: ", ex);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.error("Erro de conex\u00e3o ao banco ao cancelar numera\u00e7\u00e3o: ", ex);
                }
            }
        }

        return numeroNota;
    }

    /**
     * synchronized, so concurrent calls on this Spring bean run one after another instead of
     * handling the same pending rows in parallel.
     */
    public synchronized void processar() {

        logger.debug("Buscando CTs sem retorno");
        ListModel listaCts = obterCtsCancelar();
        logger.debug("Documentos a cancelar/inutilizar: {}", listaCts.size());

        for (Model cte : listaCts) {

            try {

                String chave = cte.getStr("chavecte");
                long codclifornec = cte.getLong("codclifornec");
                long numnota = cte.getLong("numnota");
                String serie = cte.getStr("serie");
                String tipomov = cte.getStr("tipomov");
                String filial = cte.getStr("codfilial");
                String recibocte = cte.getStr("recibocte");

                // The sigla of this environment goes to the procedure and to the cancellation
                // request, while its codigoStr goes to the inutilização request.
                DocfiscalEnums.TipoAmbiente ambiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(cte.getStr("ambiente"));
                Date data = cte.getDate("data");
                String justificativa = "CTE APROVADO EM SVC";
                // The UF and CNPJ come from the access key itself, not from other columns of the
                // row.
                TUf estado = NfeUtils.getTuf(chave);
                String cnpj = NfeUtils.getCnpj(chave);

                TRetConsSitCTe retConsulta = consulta.consultarChaveCte(chave, ambiente, estado, filial);

                boolean ctAprovada = StatusSefazUtils.nfeAprovada(retConsulta.getCStat());
                boolean ctCancelada = StatusSefazUtils.nfeCancelada(retConsulta.getCStat());

                // Both statuses lead to the same path, because each needs a new transaction and
                // the authorization protocol taken from the lookup response.
                if (ctAprovada || ctCancelada) {

                    String protocolo = retConsulta.getProtCTe().getInfProt().getNProt();
                    String dataRecebimento = retConsulta.getProtCTe().getInfProt().getDhRecbto();
                    Date dataAutor;

                    // An empty or unparseable receipt timestamp falls back to the current time, so
                    // the procedure always receives an authorization date.
                    if (!StringUtilsCustom.isEmpty(dataRecebimento)) {
                        try {
                            dataAutor = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(dataRecebimento);
                        } catch (ParseException e) {
                            dataAutor = new Date();
                        }
                    } else {
                        dataAutor = new Date();
                    }

                    Model params = Models.newModel();
                    params.add("chave", chave);
                    params.add("numnota", numnota);
                    params.add("codfilial", filial);
                    params.add("data", data);
                    params.add("serie", serie);
                    params.add("protocoloautor", protocolo);
                    params.add("dtautor", dataAutor);
                    params.add("tipomov", tipomov);
                    params.add("codclifornec", codclifornec);
                    params.add("ambiente", ambiente.getSigla());

                    Long numtransacaonova = gerarCtCancelado(params);

                    // A zero result means no new transaction was created, so no cancellation is
                    // requested and the row is left unchanged.
                    if (numtransacaonova > 0) {

                        CancelamentoCteInfo info = new CancelamentoCteInfo();
                        info.setAmbiente(ambiente.getSigla());
                        info.setChaveCte(chave);
                        info.setCnpj(cnpj);
                        info.setCodigoFilial(filial);
                        info.setJustificativa(justificativa);
                        // The registration number is fixed at 1 and the routine name is fixed for
                        // every request sent from here.
                        info.setMatricula(1L);
                        // The request is flagged as an outgoing document only when tipomov is
                        // exactly "S".
                        info.setNotaSaida("S".equals(tipomov));
                        info.setNumeroTransacao(numtransacaonova);
                        info.setProtocolo(protocolo);
                        info.setRotina("DocFiscal");
                        info.setSerialCertificado("");
                        info.setServico(DocfiscalEnums.TipoServico.CTE);

                        RespostaCancelamento resposta = cteCanc.cancelar(info);

                        // The numeric response status is turned into a string and checked with the
                        // same cancelled test used on the lookup. On success, the original row
                        // gets the new transaction and a receipt of "0", and the new transaction
                        // gets dtcancel.
                        if (StatusSefazUtils.nfeCancelada(String.valueOf(resposta.getStatus()))) {
                            logger.debug("CT-e duplicado SVC cancelada. " + "\nDados: {} " + "\nRetorno: {}", cte, resposta.getStatus());
                            atualizarRegistroProcessado(cte.getLong("numtransacao"), numtransacaonova, cte.getStr("tipomov"), "CT CANCELADO", "0", false);
                            preencherDtCancelCte(numtransacaonova);
                            logger.debug("CTe sem retorno SVC duplicado. Dados: {}", cte);
                        } else if (resposta.getStatus() == DocfiscalEnums.TipoSituacaoCte.PRAZO_CANCELAMENTO_ENCERRADO.getCodigo()) {
                            logger.debug("O prazo para cancelamento encerrou. O CT-e foi apenas duplicado. " + "\nDados: {} " + "\nRetorno: {}", cte, resposta.getStatus());
                            atualizarRegistroProcessado(cte.getLong("numtransacao"), numtransacaonova, cte.getStr("tipomov"), "O CT-e n\u00e3o p\u00f4de ser cancelado. Necess\u00e1rio realizar uma opera\u00e7\u00e3o de estorno. Em caso de d\u00favida, procurar o departamento cont\u00e1bil da empresa.", recibocte,
                                    false);
                        } else {
                            // Any other status is only logged, and atualizarRegistroProcessado is
                            // not called for the row.
                            logger.debug("N\u00e3o foi poss\u00edvel cancelar CTe duplicado SVC. " + "\nDados: {} " + "\nRetorno: {}", cte, resposta.getStatus());
                        }

                    } else {
                        logger.debug("N\u00e3o foi poss\u00edvel duplicar o CTe sem retorno SVC. " + "\nDados: {}", cte);
                    }

                } else {

                    // Only a lookup status matching CONHECIMENTO_FRETE_INEXISTENTE leads to
                    // inutilização; any other result leaves the row untouched.
                    if (retConsulta.getCStat().equals(DocfiscalEnums.TipoSituacaoCte.CONHECIMENTO_FRETE_INEXISTENTE.toString())) {

                        InutilizacaoCteInfo info = new InutilizacaoCteInfo();

                        info.setAmbiente(ambiente.getCodigoStr());
                        // The year is the four-digit year of the row's data, not of the current
                        // date.
                        info.setAno(new SimpleDateFormat("yyyy").format(data));
                        info.setCnpj(cnpj);
                        info.setCodigoFilial(filial);
                        info.setJustificativa(justificativa);
                        info.setMatricula(1L);
                        info.setMovimentacao("S");
                        // The initial and final numbers are both numnota, so the request covers
                        // exactly one number.
                        info.setNumInicial(cte.getStr("numnota"));
                        info.setNumFinal(cte.getStr("numnota"));
                        info.setSerie(cte.getStr("serie"));
                        info.setServico(DocfiscalEnums.TipoServico.CTE);
                        info.setUf(estado);

                        RespostaInutilizacao resposta = cteInut.inutilizarNumero(info);

                        // Both a homologated inutilização and an already-inutilizada number count
                        // as success, so retrying a number that was voided earlier still closes
                        // the row. The new transaction is recorded as 0 and dtinutilizacao is set.
                        if (resposta.getStatus() == DocfiscalEnums.TipoSituacaoCte.INUTILIZACAO_HOMOLOGADO.getCodigo() || resposta.getStatus() == DocfiscalEnums.TipoSituacaoCte.NUMERACAO_JA_INUTILIZADA.getCodigo()) {

                            atualizarRegistroProcessado(cte.getLong("numtransacao"), 0L, cte.getStr("tipomov"), "CT INUTILIZADO", "0", true);
                            preencherDtCancelCte(cte.getLong("numtransacao"));
                            logger.debug("CTe duplicada SVC inutilizado. Dados: {}", cte);

                        } else {

                            logger.debug("N\u00e3o foi poss\u00edvel inutilizar CTe duplicado SVC. " + "\nDados: {} " + "\nRetorno: {}", cte, resposta.getStatus());
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error("Erro ao cancelar NF sem retorno: {}", cte);
                logger.error("", ex);
            }
        }
    }
}
