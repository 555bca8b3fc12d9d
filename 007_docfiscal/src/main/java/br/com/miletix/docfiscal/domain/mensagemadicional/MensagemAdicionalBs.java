/*
 * Builds additional-information text for a fiscal transaction. It lists the message codes
 * configured for a movement type, runs each code's stored SQL with the transaction number bound,
 * and fills that code's text templates by replacing each [COLUMN] placeholder with the column's
 * value. When the transaction has a pre-billing record, table names in the stored SQL are first
 * rewritten to their PREFAT forms. The results come back either as one string joined with "//"
 * (NF-e, CT-e, MDF-e) or as lists of up to ten xCampo/xTexto pairs. Most failures are logged and
 * skipped, so callers may get partial text.
 */
package br.com.miletix.docfiscal.domain.mensagemadicional;

import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.fallback;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.formatMsgAdicional;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.isEmpty;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.string;
import static br.com.miletix.docfiscal.framework.util.StringUtilsCustom.trim;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoDocumento;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.jdbc.monitorsql.MonitorSqlService;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Service;

@Service
public class MensagemAdicionalBs extends BusinessService {

    private static final String MENSAGEM_PARTILHA_ICMS = "MENSAGEM PARTILHA ICMS";
    
    private static Logger logger = LoggerFactory.getLogger(MensagemAdicionalBs.class);

    /**
     * Customer-type strings, matched ignoring case in agruparMensagemST to choose the column an ST
     * row is read from.
     */
    private static String TIPO_EMPRESA_NRPA = "NRPA";
    private static String TIPO_EMPRESA_PJ = "PESSOA JURIDICA";
    private static String TIPO_EMPRESA_PF = "PESSOA FISICA";
    private static String TIPO_EMPRESA_PR = "PR";
    private static String SEP_MSG = " ";

    /**
     * Each constant holds, in campo, the column name read from a row of the ST message query, and
     * also serves as the group key in agruparMensagemST.
     */
    private enum TipoMsgAdicional {
        NRPA("msgnrpa"),
        TRANSFERENCIA("msgtransf"),
        PESSOA_FISICA("msgpessoafisica"),
        PESSOA_JURIDICA("msgpessoajuridica");

        public String campo;
        TipoMsgAdicional(String campo) {
            this.campo = campo;
        }
    }

    /**
     * Wraps every dynamically built query: the key returned by iniciarMonitor is handed back to
     * pararMonitor once the row set is read.
     */
    @Autowired
    private MonitorSqlService monitorSql;

    /**
     * Used only to write a processing-log entry when a stored message SQL fails.
     */
    @Autowired
    private NfeBs nfeBs;

    /**
     * Returns "" when movimento or the transaction number is empty or not numeric. Any other
     * failure leaves the text gathered so far in place. The result is the trimmed concatenation of
     * the configured messages, then the NF-e-only extras or the CT-e observation.
     */
    public String consultaMensagemPorMovimento(String movimento, String numeroTransacao, String tipoEmpresa,
            String codOperacao,
            boolean possuiCnpj, TipoDocumento tipoDocumento, DocfiscalEnums.TipoInfoAdicional tipoInfoAdic) {
        // When the caller asks for fisco messages, the configured-message loop exits on its first
        // pass and the NF-e extras are skipped, so only a CT-e observation can still be added.
        boolean mensagemFisco = DocfiscalEnums.TipoInfoAdicional.MSG_FISCO.equals(tipoInfoAdic);
            
        if (isEmpty(movimento) || isEmpty(numeroTransacao) || !NumberUtils.isNumber(numeroTransacao)) {
            logger.debug(
                "Mensagens adicionais nao podem ser buscadas. Input invalido em MensagemAdicionalBs.consultaMensagemPorMovimento()");
            logger.debug(String.format(" movimentacao : %s , transacao: %s ", movimento, numeroTransacao));
            return "";
        }

        StringBuilder obs = new StringBuilder("");
        try {
            String sql = null;
            ListModel codigosMensagens = listOracle("listar-mensagem-por-movimento.sql",
                    Models.newModel().add("movimento", movimento));
            
            // Checked once per call, because the answer decides whether every stored SQL below
            // gets its tables renamed to the PREFAT variants.
            boolean isNotaPrefaturada = "S".equals(isNotaPreFaturada(NumberUtils.toLong(numeroTransacao)));                    
            for (Model codigoMensagem : codigosMensagens) {
                try {
                    if (mensagemFisco) {
                        break;
                    }
                    sql = codigoMensagem.getStr("sql");
                    if (isEmpty(sql)) {
                        continue;
                    }
                    
                    // The replacement is case-sensitive and runs before any PREFAT renaming, so
                    // the upper-case name in the stored SQL matches the lower-case num_transacao
                    // parameter bound below.
                    sql = sql.replaceAll("NUM_TRANSACAO", "num_transacao");
                    
                    if (isNotaPrefaturada) {
                        sql = getSQLMensagemAdicionalPreFat(sql);
                    }
                    
                    // A new template is built for each message code on the Oracle data source; the
                    // transaction number is bound as NUMERIC after NumberUtils.toLong parses it.
                    NamedParameterJdbcTemplate jdbcTemplate =
                            new NamedParameterJdbcTemplate(getDao().getOracleDataSourceController().getDataSource());
                    MapSqlParameterSource paramSource = new MapSqlParameterSource();
                    paramSource.addValue("num_transacao", NumberUtils.toLong(numeroTransacao), Types.NUMERIC);

                    String keySql = monitorSql.iniciarMonitor(sql);
                    SqlRowSet srs = jdbcTemplate.queryForRowSet(sql, paramSource);
                    monitorSql.pararMonitor(keySql);
                    // The message's text templates are looked up with the code's own row as
                    // parameters. If none exist, the query result is discarded and the next code
                    // is tried.
                    ListModel textos = listOracle("consultar-texto-mensagem.sql", codigoMensagem);
                    if (isEmpty(textos)) {
                        continue;
                    }

                    SqlRowSetMetaData srmd = srs.getMetaData();
                    String texto = null;
                    // Every row is paired with every template, so two rows and two templates
                    // produce up to four pieces of text.
                    while (srs.next()) {
                        for (Model textoModel : textos) {
                            boolean isMovimentoNfe = movimento.equals("S") || movimento.equals("SC") || movimento.equals("SF");
                            // Any %F marker is removed before placeholders are filled.
                            texto = textoModel.getStr("texto").replace("%F", "");
                            // Column indexes start at 1. Each label fills its bracketed
                            // placeholder, and null becomes "". For example, the template "Pedido
                            // [NUMPED]" with NUMPED = 123 becomes "Pedido 123". A placeholder with
                            // no matching column stays as written.
                            for (int i = 1; i <= srmd.getColumnCount(); i++) {
                                try {
                                    String name = srmd.getColumnLabel(i);
                                    String valor = srs.getString(i);
                                    texto = texto.replace(String.format("[%s]", name), valor == null ? "" : valor);
                                } catch (Exception e) {
                                    logger.error("Erro ao obter mensagem adicional: ", e);
                                }
                            }
                            // Leading punctuation is stripped from the accumulated text before
                            // each merge. Text that starts with a separator such as "//" therefore
                            // loses it.
                            obs = new StringBuilder(obs.toString().replaceAll("^(\\p{Punct})+", ""));
                            // A piece made only of punctuation (after its leading run is removed)
                            // is dropped. Otherwise it is joined with "//": "ABC 10" followed by
                            // "DEF" gives "ABC 10//DEF".
                            if (!isEmpty(texto.replaceAll("^(\\p{Punct})+", ""))) {
                                if (!isEmpty(obs.toString().trim())) {
                                    obs = new StringBuilder(trim(obs.toString()) + "//" + trim(texto));
                                } else {
                                    obs = new StringBuilder(trim(texto));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.error("Erro ao execuar o SQL: {}", sql);
                    logger.error("{}", ex);
                    // A failing stored SQL is logged and written to the NF-e processing log, then
                    // the loop moves on to the next code.
                    gerarLogProcessamentoNfe("SCRIPT SQL INVÁLIDO: ", movimento, numeroTransacao, codigoMensagem);
                }
            }
            
            // Each of the three NF-e extras has its own try block, so a failure in the ST messages
            // does not stop the adjustment or complement text.
            if (tipoDocumento.equals(TipoDocumento.NFE) && !mensagemFisco) {
                try {
                    adicionarMensagensPorST(obs, movimento, numeroTransacao, tipoEmpresa, codOperacao, possuiCnpj, isNotaPrefaturada);
                } catch (Exception e) {
                    logger.error("Erro ao adicionar mensagem Por ST: ", e);
                }

                try {
                    Model msgAjuste = obterMensagemAdicionalNotaAjuste(movimento, numeroTransacao);
                    if (ValidatorUtils.notNull(msgAjuste)
                            && !isEmpty(string(msgAjuste.getStr("obsnfajuste").trim()))) {
                        String mensagem = string(msgAjuste.getStr("obsnfajuste"));
                        // The "//" separator is added whether or not obs already has text, and the
                        // trim only affects the outer ends of the piece.
                        obs.append(("//" + mensagem).trim());
                    }
                } catch (Exception e) {
                    logger.error("Erro ao adicionar mensagem Para Notas de Ajuste: ", e);
                }
                
                try {
                    ListModel listMsgComplementar = obterMensagemComplementar(movimento, numeroTransacao);
                    logger.info("Quantidade de mensagens da pccomplemento: {}",listMsgComplementar.size());
                    // Every non-blank complemento row is appended in the order the query returns
                    // it, each preceded by "//".
                    for (Model msgComplementar : listMsgComplementar){
                        logger.info("Resultado das mensagens da pccomplemento: {}",msgComplementar.getStr("complemento").trim());
                        if (ValidatorUtils.notNull(msgComplementar)
                                && !isEmpty(string(msgComplementar.getStr("complemento").trim()))){
                            String mensagem = string(msgComplementar.getStr("complemento"));
                            obs.append(("//" + mensagem).trim());
                        }
                    }
                } catch (Exception e) {
                    logger.error("Erro ao adicionar mensagem Complementar(PCCOMPLEMENTO): ", e);
                }
            }
            
            // Only when a CT-e observation row is found. Because the space plus message is trimmed
            // as a whole, the leading space is removed and the text is appended directly after the
            // existing content.
            if (tipoDocumento.equals(TipoDocumento.CTE)) {                
                Model msgObs = obterMensagemObservacaoCTe(numeroTransacao);
                if (ValidatorUtils.notNull(msgObs)) {
                    String mensagem = string(msgObs.getStr("obsconhecfrete"));
                    obs.append((SEP_MSG + mensagem).trim());
                }
            }
            
        } catch (Exception e) {
            logger.error("Erro ao obter mensagem adicional: {}", e);
        }

        return trim(obs.toString());
    }
    
    private String getSQLMensagemAdicionalPreFat(String sql) {
        
        // The order of these replacements matters because the PCMOV rule also matches longer
        // names that start with PCMOV, except PCMOVROLO, PCMOVESTCLI and PCMOVSELO, which have
        // rules of their own. PCMOVAVARIA, PCMOVENDPEND and PCMOVCIAP are renamed to a
        // PC_ form first so PCMOV skips them, then renamed back at the end. PCMOVCOMPLE takes the
        // same detour but ends up as PCMOVCOMPLEPREFAT. Matching ignores case. SQL that already
        // mentions PREFAT is returned unchanged.
        if (!sql.toUpperCase().contains("PREFAT")) {
            sql = sql.replaceAll("(?i)PCMOVAVARIA", "PC_MOVAVARIA");
            sql = sql.replaceAll("(?i)PCMOVENDPEND", "PC_MOVENDPEND");
            sql = sql.replaceAll("(?i)PCMOVCIAP", "PC_MOVCIAP");
            // A quoted 'PCNFSAID' literal is hidden as 'PC_NFSAID' so the next rule renames only
            // the unquoted table name. The final rule restores the literal, so "WHERE t =
            // 'PCNFSAID'" comes out unchanged.
            sql = sql.replaceAll("(?i)\'PCNFSAID\'", "\'PC_NFSAID\'");
            sql = sql.replaceAll("(?i)PCNFSAID", "PCNFSAIDPREFAT");
            sql = sql.replaceAll("(?i)PCMOVCOMPLE", "PC_MOVCOMPLE");
            // The negative lookahead only checks the characters after PCMOV. "pcmov m" becomes
            // "PCMOVPREFAT m", while "PCMOVROLO" is left here and becomes "PCMOVROLOPREFAT" under
            // its own rule below.
            sql = sql.replaceAll("(?i)PCMOV(?!ROLO|ESTCLI|SELO)", "PCMOVPREFAT");
            sql = sql.replaceAll("(?i)PC_MOVCOMPLE", "PCMOVCOMPLEPREFAT");
            sql = sql.replaceAll("(?i)PCPREST", "PCPRESTPREFAT");
            sql = sql.replaceAll("(?i)PCNFBASE", "PCNFBASEPREFAT");
            sql = sql.replaceAll("(?i)PCMOVROLO", "PCMOVROLOPREFAT");
            sql = sql.replaceAll("(?i)PCMOVESTCLI", "PCMOVESTCLIPREFAT");
            sql = sql.replaceAll("(?i)PCMOVSELO", "PCMOVSELOPREFAT");
            sql = sql.replaceAll("(?i)PCLANC", "PCLANCPREFAT");
            sql = sql.replaceAll("(?i)PC_MOVAVARIA", "PCMOVAVARIA");
            sql = sql.replaceAll("(?i)PC_MOVENDPEND", "PCMOVENDPEND");
            sql = sql.replaceAll("(?i)PC_MOVCIAP", "PCMOVCIAP");
            sql = sql.replaceAll("(?i)\'PC_NFSAID\'", "\'PCNFSAID\'");
        }
        return sql;
    }
    
    /**
     * Returns "S" when the existence query reports a qtd greater than zero and "N" otherwise, as a
     * string because callers compare it with "S" or store it in a model.
     */
    public String isNotaPreFaturada(Long numTransacao) {
        Model model = new Model();
        model.add("numtransacao", numTransacao);
        
        return findOracle("existe-nota-pre-faturada.sql", model).getInt("qtd") > 0 ? "S" : "N";
    }

    /**
     * Returns null on invalid input and a possibly empty list otherwise. Each result row becomes a
     * model with xCampo, built from the first template and first column and passed to
     * formatMsgAdicional with 20, and xTexto, built from the second template and second column
     * with 60.
     */
    public ListModel consultaMensagemFiscoPorMovimento(String movimento, String numeroTransacao) {
        final String SF = "SF";
        final String EF = "EF";
        if (isEmpty(movimento) || isEmpty(numeroTransacao) || !NumberUtils.isNumber(numeroTransacao)) {
            logger.debug(
                    "Mensagens adicionais nao podem ser buscadas. Input invalido em MensagemAdicionalBs.consultaMensagemFiscoPorMovimento()");
            logger.debug(String.format(" movimentacao : %s , transacao: %s ", movimento, numeroTransacao));
            return null;
        }

        // Any movimento other than the ENTRADA value is treated as an output movement, so the
        // codes come from "SF" unless the input is an entry.
        movimento = movimento.equals(DocfiscalEnums.TipoNf.ENTRADA.toString()) ? EF : SF;

        ListModel listaObsFisco = new ListModel();
        try {
            String sql = null;
            ListModel codigosMensagens = listOracle("listar-mensagem-por-movimento.sql",
                    Models.newModel().add("movimento", movimento));

            // This try surrounds the whole loop, so an exception from one code's query ends the
            // loop and returns the entries collected so far.
            try {
                for (Model codigoMensagem : codigosMensagens) {
                    if(listaObsFisco.size() > 10) {
                        break;
                    }
                    sql = codigoMensagem.getStr("sql");
                    if (isEmpty(sql)) {
                        continue;
                    }
                    sql = sql.replaceAll("NUM_TRANSACAO", "num_transacao");
                    
                    // The pre-billing lookup runs again for each message code, not once per call.
                    if("S".equals(isNotaPreFaturada(NumberUtils.toLong(numeroTransacao)))) {
                        sql = getSQLMensagemAdicionalPreFat(sql);
                    }
                    
                    NamedParameterJdbcTemplate jdbcTemplate =
                            new NamedParameterJdbcTemplate(getDao().getOracleDataSourceController().getDataSource());
                    MapSqlParameterSource paramSource = new MapSqlParameterSource();
                    paramSource.addValue("num_transacao", NumberUtils.toLong(numeroTransacao), Types.NUMERIC);

                    String keySql = monitorSql.iniciarMonitor(sql);
                    SqlRowSet srs = jdbcTemplate.queryForRowSet(sql, paramSource);
                    monitorSql.pararMonitor(keySql);
                    ListModel textos = listOracle("consultar-texto-mensagem.sql", codigoMensagem);
                    if (isEmpty(textos)) {
                        continue;
                    }
                    SqlRowSetMetaData srmd = srs.getMetaData();
                    String texto = null;
                    while (srs.next()) {
                        // Entries are added only while the list holds nine or fewer, which caps it
                        // at ten across all codes.
                        if(listaObsFisco.size() > 9) {
                            break;
                        }
                        Model model = Models.newModel();
                        try {
                            // Templates and columns are read by position: the first two templates
                            // and first two columns are required. A row that lacks any of them
                            // throws, is logged, and adds no entry.
                            texto = textos.get(0).getStr("texto").replace("%F", "");
                            String name = srmd.getColumnLabel(1);
                            String valor = srs.getString(1);
                            texto = texto.replace(String.format("[%s]", name), valor == null ? "" : valor);
                            texto = formatMsgAdicional(texto, 20);
                            model.add("xCampo", texto);
                        
                            name = srmd.getColumnLabel(2);
                            valor = srs.getString(2);
                            texto = textos.get(1).getStr("texto").replace("%F", "");
                            texto = texto.replace(String.format("[%s]", name), valor == null ? "" : valor);
                            texto = formatMsgAdicional(texto, 60);
                            model.add("xTexto", texto);
                            listaObsFisco.add(model);
                        } catch (Exception e) {
                            logger.error("Erro ao obter mensagem adicional (obsFisco): ", e);
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error("Erro ao execuar o SQL: {}", sql);
                logger.error("{}", ex);
            }
        } catch (Exception e) {
            logger.error("Erro ao obter mensagem adicional (obsFisco): {}", e);
        }

        return listaObsFisco;
    }

    /**
     * Works the same way as consultaMensagemFiscoPorMovimento, with the same keys, limit and error
     * handling, but reads message codes for "EC" (entry) or "SC" (output).
     */
    public ListModel consultaMensagemContPorMovimento(String movimento, String numeroTransacao) {
        final String SC = "SC";
        final String EC = "EC";
        if (isEmpty(movimento) || isEmpty(numeroTransacao) || !NumberUtils.isNumber(numeroTransacao)) {
            logger.debug(
                    "Mensagens adicionais nao podem ser buscadas. Input invalido em MensagemAdicionalBs.consultaMensagemContPorMovimento()");
            logger.debug(String.format(" movimentacao : %s , transacao: %s ", movimento, numeroTransacao));
            return null;
        }

        movimento = movimento.equals(DocfiscalEnums.TipoNf.ENTRADA.toString()) ? EC : SC;

        ListModel listaObsCont = new ListModel();
        try {
            String sql = null;
            ListModel codigosMensagens = listOracle("listar-mensagem-por-movimento.sql",
                    Models.newModel().add("movimento", movimento));

            try {
                for (Model codigoMensagem : codigosMensagens) {
                    if(listaObsCont.size() > 10) {
                        break;
                    }
                    sql = codigoMensagem.getStr("sql");
                    if (isEmpty(sql)) {
                        continue;
                    }
                    
                    sql = sql.replaceAll("NUM_TRANSACAO", "num_transacao");
                    
                    if("S".equals(isNotaPreFaturada(NumberUtils.toLong(numeroTransacao)))) {
                        sql = getSQLMensagemAdicionalPreFat(sql);
                    }
                    
                    NamedParameterJdbcTemplate jdbcTemplate =
                            new NamedParameterJdbcTemplate(getDao().getOracleDataSourceController().getDataSource());
                    MapSqlParameterSource paramSource = new MapSqlParameterSource();
                    paramSource.addValue("num_transacao", NumberUtils.toLong(numeroTransacao), Types.NUMERIC);

                    String keySql = monitorSql.iniciarMonitor(sql);
                    SqlRowSet srs = jdbcTemplate.queryForRowSet(sql, paramSource);
                    monitorSql.pararMonitor(keySql);
                    ListModel textos = listOracle("consultar-texto-mensagem.sql", codigoMensagem);
                    if (isEmpty(textos)) {
                        continue;
                    }
                    SqlRowSetMetaData srmd = srs.getMetaData();
                    String texto = null;
                    while (srs.next()) {
                        if(listaObsCont.size() > 9) {
                            break;
                        }
                        Model model = Models.newModel();
                        try {
                            texto = textos.get(0).getStr("texto").replace("%F", "");
                            String name = srmd.getColumnLabel(1);
                            String valor = srs.getString(1);
                            texto = texto.replace(String.format("[%s]", name), valor == null ? "" : valor);
                            texto = formatMsgAdicional(texto, 20);
                            model.add("xCampo", texto);
                        
                            name = srmd.getColumnLabel(2);
                            valor = srs.getString(2);
                            texto = textos.get(1).getStr("texto").replace("%F", "");
                            texto = texto.replace(String.format("[%s]", name), valor == null ? "" : valor);
                            texto = formatMsgAdicional(texto, 60);
                            model.add("xTexto", texto);
                            listaObsCont.add(model);
                        } catch (Exception e) {
                            logger.error("Erro ao obter mensagem adicional (obsCont): ", e);
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error("Erro ao execuar o SQL: {}", sql);
                logger.error("{}", ex);
            }
        } catch (Exception e) {
            logger.error("Erro ao obter mensagem adicional (obsCont): {}", e);
        }

        return listaObsCont;
    }

    /**
     * Builds "<mensagem><codmensagem> - <descricao>"; for code 15 with description "Frete" this
     * gives "SCRIPT SQL INVÁLIDO: 15 - Frete". The entry is keyed by the parsed transaction number
     * and the TipoNf matching movimento.
     */
    private void gerarLogProcessamentoNfe(String mensagem, String movimento, String numeroTransacao, Model codigoMensagem) {
        StringBuilder mensagemProcessamento = new StringBuilder();
        mensagemProcessamento.append(mensagem);
        mensagemProcessamento.append(codigoMensagem.getStr("codmensagem"));
        mensagemProcessamento.append(" - ");
        mensagemProcessamento.append(codigoMensagem.getStr("descricao"));

        nfeBs.gerarLogProcessamentoNfe(Long.valueOf(NumberUtils.toLong(numeroTransacao)),
                DocfiscalEnums.TipoNf.get(movimento), mensagemProcessamento.toString());
    }

    /**
     * Each group holds concatenated texts, which are split on '#' and appended with "//" when
     * non-empty. Groups come from HashMap values, so their order in obs follows the map's
     * iteration order, not insertion order.
     */
    private void adicionarMensagensPorST(StringBuilder obs, String movimento, String numeroTransacao,
            String tipoEmpresa, String codOperacao, boolean possuiCnpj, boolean isNotaPrefaturada) {
        ListModel mensagensPorST = obterMsgAdicionalPorST(numeroTransacao, movimento, isNotaPrefaturada);
        HashMap<TipoMsgAdicional, StringBuilder> mensagensAgrupadas =
                agruparMensagemST(mensagensPorST, tipoEmpresa,codOperacao, possuiCnpj);

        Collection<StringBuilder> iter = mensagensAgrupadas.values();
        for (StringBuilder msg : iter) {
            String[] mensagens = msg.toString().split("#");
                for(int i =0; i < mensagens.length ; i++ ){                    
                    String mensagem = mensagens[i].toString();
                    if (!isEmpty(mensagem)) {
                        obs.append(("//" + mensagem).trim());
                    }
                }
        }
    }

    /**
     * All four groups start empty, so callers can look any of them up. The customer type is
     * checked before the CNPJ flag: only when tipoEmpresa matches none of the three strings does
     * possuiCnpj choose legal entity over individual.
     */
    private HashMap<TipoMsgAdicional, StringBuilder> agruparMensagemST(ListModel mensagensPorST, String tipoEmpresa,
            String codOperacao, boolean possuiCnpj) {
        HashMap<TipoMsgAdicional, StringBuilder> msgMap = new HashMap<>(); 
        msgMap.put(TipoMsgAdicional.NRPA, new StringBuilder());
        msgMap.put(TipoMsgAdicional.PESSOA_JURIDICA, new StringBuilder());
        msgMap.put(TipoMsgAdicional.PESSOA_FISICA, new StringBuilder());
        msgMap.put(TipoMsgAdicional.TRANSFERENCIA, new StringBuilder());

        for (Model msg : mensagensPorST) {
            TipoMsgAdicional pessoa;
            if (TIPO_EMPRESA_NRPA.equalsIgnoreCase(tipoEmpresa)) {
                pessoa = TipoMsgAdicional.NRPA;
            } else if (TIPO_EMPRESA_PJ.equalsIgnoreCase(tipoEmpresa)){
                pessoa = TipoMsgAdicional.PESSOA_JURIDICA;
            } else if (TIPO_EMPRESA_PF.equalsIgnoreCase(tipoEmpresa)) {
                pessoa = TipoMsgAdicional.PESSOA_FISICA;
            } else if (possuiCnpj){
                pessoa = TipoMsgAdicional.PESSOA_JURIDICA;
            } else{
                pessoa = TipoMsgAdicional.PESSOA_FISICA;
            }

            // When fallback of codOperacao with "ST" equals "ST" ignoring case, only the transfer
            // column is read and the customer type is ignored; otherwise only the chosen
            // customer-type column is read.
            if (fallback(codOperacao, "ST").equalsIgnoreCase("ST")) {
                TipoMsgAdicional transferencia = TipoMsgAdicional.TRANSFERENCIA;
                if (!isEmpty(msg.getStr(transferencia.campo))){
                    // Texts of one group are appended with no separator; the '#' marks inside the
                    // stored texts are what adicionarMensagensPorST splits on.
                    msgMap.get(transferencia).append(msg.getStr(transferencia.campo));
                }
            } else {                
                if (!isEmpty(msg.getStr(pessoa.campo))) {
                    logger.debug("Adicionou mapa NORMAL");
                    msgMap.get(pessoa).append(msg.getStr(pessoa.campo));
                }
            }
        }
        return msgMap;
    }

    /**
     * The pre-billing flag is passed as "S" or "N". On a query failure it logs and returns an
     * empty list, so the caller simply adds no ST text.
     */
    private ListModel obterMsgAdicionalPorST(String numtransacao, String movimento, boolean isNotaPrefaturada) {
        Model params = Models.newModel().add("numtransacao", numtransacao).add("movimento", movimento).add("prefat", isNotaPrefaturada ? "S" : "N");
        try {
            return listOracle("obter-msg-adicional-nrpa-transf-pf-pj.sql", params);
        } catch (Exception e) {
            logger.error("Erro ao obter mensagens adicionais da transacao {}", params.toString(), e);
        }

        return Models.newListModel();
    }

    /**
     * Looks up the adjustment-note row by transaction and movement; the caller reads obsnfajuste
     * from it.
     */
    private Model obterMensagemAdicionalNotaAjuste(String movimento, String numeroTransacao) {
        Model model = obterParametrosModelMensagem(movimento, numeroTransacao);
		return findOracle("obter-mensagem-adicional-nota-ajuste.sql", model);
    }

    /**
     * The CT-e query takes the transaction under the key numTransacao, unlike the transacao key
     * the other lookups use.
     */
    private Model obterMensagemObservacaoCTe(String numeroTransacao) {
        Model model = Models.newModel().add("numTransacao", numeroTransacao);
        return findOracle("obter-mensagem-observacao-cte.sql", model);
    }
    
    private ListModel obterMensagemComplementar(String movimento, String numeroTransacao) {
        logger.info("Entrou para obter mensagem da PCCOMPLEMENTO");
        final String PCNFENT = "PCNFENT";
        final String PCNFSAID = "PCNFSAID";

        Model model = new Model();
        // Complement rows are read from the entry-note table only when movimento is exactly "E";
        // every other value uses the output-note table.
        model.add("tabela", movimento.equals("E") ? PCNFENT : PCNFSAID);
        model.add("transacao", numeroTransacao);
        logger.info("Parametros: TABELA: {} TRANSACAO: {}", model.getStr("tabela"), model.getStr("transacao"));
        
        return listOracle("obter-mensagem-adicional-complementar.sql", model);
    }

    private Model obterParametrosModelMensagem(String movimento, String numeroTransacao) {
        Model model = new Model();
        model.add("transacao", numeroTransacao);
        model.add("movimento", movimento);
        return model;
    }

    /**
     * Writes the pre-billing flag into the caller's model as prefaturamento before running the
     * update. Movements that map to neither ENTRADA nor SAIDA run no update.
     */
    public void atualizarMensagemAdicional(Model model) {
        String movimento = model.getStr("movimento");

		DocfiscalEnums.TipoNf mov = DocfiscalEnums.TipoNf.get(movimento);

        model.add("prefaturamento", isNotaPreFaturada(model.getLong("numtransacao")));
        if (mov == DocfiscalEnums.TipoNf.ENTRADA) {
            changeAllOracle("atualizar-mensagem-adic-entrada.sql", model);
        } else if (mov == DocfiscalEnums.TipoNf.SAIDA) {
		    changeAllOracle("atualizar-mensagem-adic-saida.sql", model);
        }
    }

    /**
     * Uses the fixed movement "MF" and skips the PREFAT renaming. Pieces are joined with "// "
     * (with a space), and invalid input returns "".
     */
    public String consultaMensagemFiscoMDFe(String numeroTransacao) {
        if (isEmpty(numeroTransacao) || !NumberUtils.isNumber(numeroTransacao)) {
            logger.debug("Mensagens adicionais nao podem ser buscadas. Input invalido em MensagemAdicionalBs.consultaMensagemFiscoMDFe()");
            logger.debug(String.format(" transacao: %s ", numeroTransacao));
            return "";
        }

        StringBuilder obs = new StringBuilder("");
        try {
            String sql = null;
            ListModel codigosMensagens = listOracle("listar-mensagem-por-movimento.sql",
                    Models.newModel().add("movimento", "MF"));

            for (Model codigoMensagem : codigosMensagens) {
                try {
                    sql = codigoMensagem.getStr("sql");
                    if (isEmpty(sql)) {
                        continue;
                    }
                    sql = sql.replaceAll("NUM_TRANSACAO", "num_transacao");
                    NamedParameterJdbcTemplate jdbcTemplate = new NamedParameterJdbcTemplate(
                            getDao().getOracleDataSourceController().getDataSource());
                    MapSqlParameterSource paramSource = new MapSqlParameterSource();
                    paramSource.addValue("num_transacao", NumberUtils.toLong(numeroTransacao), Types.NUMERIC);

                    String keySql = monitorSql.iniciarMonitor(sql);
                    SqlRowSet srs = jdbcTemplate.queryForRowSet(sql, paramSource);
                    monitorSql.pararMonitor(keySql);
                    ListModel textos = listOracle("consultar-texto-mensagem.sql", codigoMensagem);
                    if (isEmpty(textos)) {
                        continue;
                    }
                    SqlRowSetMetaData srmd = srs.getMetaData();
                    String texto = null;
                    // Every row is combined with every template, and [COLUMN] placeholders are
                    // filled as in consultaMensagemPorMovimento. A failing code is only logged,
                    // and the loop continues.
                    while (srs.next()) {
                        for (Model textoModel : textos) {
                            texto = textoModel.getStr("texto").replace("%F", "");
                            for (int i = 1; i <= srmd.getColumnCount(); i++) {
                                try {
                                    String name = srmd.getColumnLabel(i);
                                    String valor = srs.getString(i);
                                    texto = texto.replace(String.format("[%s]", name), valor == null ? "" : valor);
                                } catch (Exception e) {
                                    logger.error("Erro ao obter mensagem adicional de interesse ao fisco(obsFisco) para MDFe: ", e);
                                }
                            }
                            obs = new StringBuilder(obs.toString().replaceAll("^(\\p{Punct})+", ""));
                            if (!isEmpty(texto.replaceAll("^(\\p{Punct})+", ""))) {
                                if (!isEmpty(obs.toString().trim())) {
                                    obs = new StringBuilder(trim(obs.toString()) + "// " + trim(texto));
                                } else {
                                    obs = new StringBuilder(trim(texto));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.error("Erro ao execuar o SQL: {}", sql);
                    logger.error("{}", ex);
                }
            }
        } catch (Exception e) {
            logger.error("Erro ao obter mensagem adicional de interesse ao fisco(obsFisco) para MDFe: {}", e);
        }

        return trim(obs.toString());
    }
}
