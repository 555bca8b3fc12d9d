package br.com.miletix.docfiscal.domain.configuracao;

import br.com.miletix.docfiscal.basic.ConfiguracaoKey;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.domain.ParameterHelper;
import br.com.miletix.docfiscal.framework.jdbc.Dao;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.core.freemarker.FreemarkerTemplate;

import java.sql.Connection;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that runs SQL built from Freemarker templates and reads configuration parameters
 * by key. Every database call goes through getDao(), and every template is resolved with
 * getClass(), so a subclass passes its own class rather than BusinessService.
 */
@Service
public class BusinessService implements ConfiguracaoKey {

    /**
     * Injected by Spring after construction, so it is still null while field initializers and
     * constructors run.
     */
    @Autowired
    private Dao dao;

    /**
     * Built from getClass(), so log entries carry the concrete subclass name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * O documento fiscal de que o serviço trata (NfeBs o redefine); OUTRO para os demais.
     */
    public DocfiscalEnums.TipoServico getServico() {
        return DocfiscalEnums.TipoServico.OUTRO;
    }

    /**
     * @return O dao.
     */
    protected Dao getDao() {
        // All database operations below call getDao() rather than the field, so overriding this
        // method redirects every one of them.
        return dao;
    }

    /**
     * Fetched once per instance. No parameter value is kept here; each getter below asks the
     * helper again on every call.
     */
    private ParameterHelper parameterHelper = ParameterHelper.get();

    /**
     * Returns a new connection from the Oracle data source. The caller owns it and must close it.
     */
    protected Connection getConnection() {
        try {
            // Any failure, including a missing controller or data source, is caught. Only the
            // message is logged and the method returns null, so callers must check for null.
            return getDao().getOracleDataSourceController().getDataSource().getConnection();
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao obter conexão: " + e.getMessage());
        }
        return null;
    }

    protected Boolean changeConnection(Model model) {
        // Reads the keys servidor, usuario, senha, VersaoDocFiscal and utilizaOci from the model.
        // Keys are passed exactly as written here, including case.
        return getDao().changeConnection(model.getStr("servidor"), model.getStr("usuario"), model.getStr("senha"),
                model.getStr("VersaoDocFiscal"), model.getBoo("utilizaOci"));
    }

    protected Boolean verificarExistenciaTabela(String table) {
        return getDao().verifyTable(table);
    }

    /*
     * Operações para banco de dados
     */

    protected Model find(String sqlFile) {

        // The template is rendered with a null model and the DAO receives only the SQL, so the
        // template must not reference any parameter.
        return this.getDao().find(parseSql(sqlFile, null));
    }

    protected Model find(String sqlFile, Model params) {

        // The same model feeds both template rendering and the DAO call. A value can therefore
        // shape the SQL text and also act as a bind parameter.
        return getDao().find(parseSql(sqlFile, params), params);
    }

    protected ListModel list(String sqlFile) {

        return this.getDao().list(parseSql(sqlFile, null));
    }

    protected ListModel list(String sqlFile, Model params) {

        return this.getDao().list(parseSql(sqlFile, params), params);
    }

    protected Boolean changeFirst(String sqlFile, Model params) {

        return this.getDao().changeFirst(parseSql(sqlFile, params), params);
    }

    protected Boolean changeAll(String sqlFile, Model params) {

        return this.getDao().changeAll(parseSql(sqlFile, params), params);
    }

    protected Boolean add(String sqlFile, Model params) {

        return this.getDao().add(parseSql(sqlFile, params), params);
    }

    protected Boolean delete(String sqlFile, Model params) {

        return this.getDao().delete(parseSql(sqlFile, params), params);
    }

    /*
     * Operações para banco de dados em oracle
     */

    protected Model findOracle(String sqlFile) {

        // The Oracle variants mirror the methods above one to one and differ only in the DAO
        // method they call.
        return this.getDao().findOracle(parseSql(sqlFile, null));
    }

    protected Model findOracle(String sqlFile, Model params) {

        return getDao().findOracle(parseSql(sqlFile, params), params);
    }

    protected ListModel listOracle(String sqlFile) {

        return this.getDao().listOracle(parseSql(sqlFile, null));
    }

    protected ListModel listOracle(String sqlFile, Model params) {

        return this.getDao().listOracle(parseSql(sqlFile, params), params);
    }

    protected Boolean changeFirstOracle(String sqlFile, Model params) {

        return this.getDao().changeFirstOracle(parseSql(sqlFile, params), params);
    }

    protected Boolean changeAllOracle(String sqlFile, Model params) {

        return this.getDao().changeAllOracle(parseSql(sqlFile, params), params);
    }

    protected Boolean addOracle(String sqlFile, Model params) {

        return this.getDao().addOracle(parseSql(sqlFile, params), params);
    }

    protected Boolean deleteOracle(String sqlFile, Model params) {

        return this.getDao().deleteOracle(parseSql(sqlFile, params), params);
    }

    /**
     * Metodo para parsear o arquivo freemarker.
     *
     * @param sqlFile
     * @param model
     * @return
     */
    protected String parseSql(String sqlFile, Model model) {
        // Passes the runtime class, so a subclass renders templates against its own class. A null
        // model is passed through unchanged.
        return FreemarkerTemplate.parseFile(getClass(), sqlFile, model);
    }

    protected Model executeProcedure(String procedureName, Model model) {
        // No template is involved here; the procedure name goes to the DAO as given.
        return this.getDao().executeProcedure(procedureName, model);
    }

    /**
     * Metodo criado para retornar o servidor.geral.certificado.caminho.
     *
     * @return String
     */
    protected String getServidorGeralCertificadoCaminho() {
        // Returned exactly as stored, unlike the directory getters further down, which escape
        // their value.
        return parameterHelper.getValue("servidor.geral.certificado.caminho");

    }

    /**
     * Metodo criado para retornar o servidor.geral.certificado.tipo.
     *
     * @return String
     */
    protected String getServidorGeralCertificadoTipo() {
        return parameterHelper.getValue("servidor.geral.certificado.tipo");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.bancodados.servidor.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoServidor() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.servidor");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.bancodados.host.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoHost() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.host");
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.nfe.bancodados.port.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoPort() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.port");
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.nfe.bancodados.servicename.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoServicename() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.servicename");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.bancodados.sid.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoSid() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.sid");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.bancodados.usuario.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoUsuario() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.usuario");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.bancodados.senha.
     *
     * @return String
     */
    protected String getServidorBancodadosConexaoSenha() {
        return parameterHelper.getValue("servidor.configuracao.nfe.bancodados.senha");
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.nfe.bancodados.oci.
     *
     * @return boolean
     */
    protected boolean getServidorBancodadosConexaoUtilizaOci() {
        // Boolean.parseBoolean is true only for "true" in any case. Null, empty, "1" or "sim" all
        // give false, so a missing key turns the option off.
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.nfe.bancodados.oci"));
    }


    /**
     * Metodo criado para retornar o
     * servidor.configuracao.servicos.ativos.mdfe.
     *
     * @return boolean
     */
    protected boolean getServidorConfiguracaoServicosAtivosMdfe() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.servicos.ativos.mdfe"));
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.servicos.ativos.cce.nfe.
     *
     * @return boolean
     */
    protected boolean getServidorConfiguracaoServicosAtivosCceNfe() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.servicos.ativos.cce.nfe"));
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.servicos.ativos.cte.
     *
     * @return boolean
     */
    protected boolean getServidorConfiguracaoServicosAtivosCte() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.servicos.ativos.cte"));
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.servicos.ativos.cce.cte.
     *
     * @return boolean
     */
    protected boolean getServidorConfiguracaoServicosAtivosCceCte() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.servicos.ativos.cce.cte"));
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.scheduler.danfesemparcelas.
     *
     * @return boolean
     */
    public boolean getServidorSchedulerDanfeSemParcela() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.scheduler.danfesemparcelas"));
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.scheduler.xmldistribuicaofaltantes.
     *
     * @return boolean
     */
    public boolean getServidorSchedulerXmlDistribuicao() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.scheduler.xmldistribuicaofaltantes"));
    }


    /**
     * Metodo criado para retornar o servidor.configuracao.scheduler.vincularnotasentradas.
     *
     * @return boolean
     */
    public boolean getServidorSchedulerVincularNotaEntrada() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.scheduler.vincularnotasentradas"));
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.dominio.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoDominio() {
        return parameterHelper.getValue("servidor.email.configuracao.dominio");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.smtp.host.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoServidorSmtp() {
        return parameterHelper.getValue("servidor.email.configuracao.smtp.host");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.emailremetente.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoEmailremetente() {
        return parameterHelper.getValue("servidor.email.configuracao.emailremetente");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.emailresposta.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoEmailresposta() {
        return parameterHelper.getValue("servidor.email.configuracao.emailresposta");
    }

    /**
     * Metodo criado para retornar o
     * servidor.email.configuracao.emailcopia.
     *
     * @return String
     */
    public synchronized String getServidorEmailConfiguracaoCopia() {
        return parameterHelper.getValue("servidor.email.configuracao.emailcopia");
    }

    /**
     * Metodo criado para retornar o
     * servidor.email.configuracao.nomeremetente.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoNomeRemetente() {
        return parameterHelper.getValue("servidor.email.configuracao.nomeremetente");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.email.smtp.porta.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoPortaSmtp() {
        return parameterHelper.getValue("servidor.configuracao.email.smtp.porta");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.smtp.auth.
     *
     * @return boolean
     */
    protected boolean getServidorEmailConfiguracaoSmtpAuth() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.email.configuracao.smtp.auth"));
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.ssl.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoSsl() {
        return parameterHelper.getValue("servidor.email.configuracao.ssl");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.tls.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoTls() {
        return parameterHelper.getValue("servidor.email.configuracao.tls");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.usuario.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoUsuario() {
        return parameterHelper.getValue("servidor.email.configuracao.usuario");
    }

    /**
     * Metodo criado para retornar o servidor.email.configuracao.senha.
     *
     * @return String
     */
    protected String getServidorEmailConfiguracaoSenha() {
        return parameterHelper.getValue("servidor.email.configuracao.senha");
    }

    /**
     * Metodo criado para retornar o servidor.email.envioemail.assunto.
     *
     * @return String
     */
    protected String getServidorEmailNfeAssunto() {
        return parameterHelper.getValue("servidor.email.envioemail.assunto");
    }

    /**
     * Metodo criado para retornar o servidor.email.envioemail.mensagem.
     *
     * @return String
     */
    protected String getServidorEmailNfeMensagem() {
        return parameterHelper.getValue("servidor.email.envioemail.mensagem");
    }

    /**
     * Metodo criado para retornar o servidor.email.envioemail.canc.assunto.
     *
     * @return String
     */
    protected String getServidorEmailNfeCancelamentoAssunto() {
        return parameterHelper.getValue("servidor.email.envioemail.canc.assunto");
    }

    /**
     * Metodo criado para retornar o servidor.email.envioemail.canc.mensagem.
     *
     * @return String
     */
    protected String getServidorEmailNfeCancelamentoMensagem() {
        return parameterHelper.getValue("servidor.email.envioemail.canc.mensagem");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.email.ct.assunto.
     *
     * @return String
     */
    protected String getServidorEmailCteAssunto() {
        return parameterHelper.getValue("servidor.configuracao.email.ct.assunto");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.email.ct.mensagem.
     *
     * @return String
     */
    protected String getServidorEmailCteMensagem() {
        return parameterHelper.getValue("servidor.configuracao.email.ct.mensagem");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.email.ct.canc.assunto.
     *
     * @return String
     */
    protected String getServidorEmailCteCancelamentoAssunto() {
        return parameterHelper.getValue("servidor.configuracao.email.ct.canc.assunto");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.email.ct.canc.mensagem.
     *
     * @return String
     */
    protected String getServidorEmailCteCancelamentoMensagem() {
        return parameterHelper.getValue("servidor.configuracao.email.ct.canc.mensagem");
    }

    /**
     * Metodo criado para retornar o servidor.email.envioemail.cc.assunto.
     *
     * @return String
     */
    protected String getServidorEmailCceAssunto() {
        return parameterHelper.getValue("servidor.email.envioemail.cc.assunto");
    }

    /**
     * Metodo criado para retornar o servidor.email.envioemail.cc.mensagem.
     *
     * @return String
     */
    protected String getServidorEmailCceMensagem() {
        return parameterHelper.getValue("servidor.email.envioemail.cc.mensagem");
    }

    /**
     * Metodo criado para retornar o
     * servidor.email.envioemail.diretoriopdf.danfe.
     *
     * @return String
     */
    protected String getServidorEmailEnvioemailDiretorioPdfDanfe() {
        return parameterHelper.getValue("servidor.email.envioemail.diretoriopdf.danfe");
    }

    /**
     * Metodo criado para retornar o
     * servidor.email.envioemail.diretoriopdf.dacte.
     *
     * @return String
     */
    protected String getServidorEmailEnvioemailDiretorioPdfDacte() {
        return parameterHelper.getValue("servidor.email.envioemail.diretoriopdf.dacte");
    }

    /**
     * Metodo criado para retornar o servidor.email.habilitado.
     *
     * @return boolean
     */
    protected boolean getServidorEmailHabilitado() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.email.habilitado"));
    }

    /**
     * Metodo criado para retornar servidor.email.envioemail.qtdeemailsdia
     *
     * @return Integer
     */
    protected Integer getServidorMaxEmailDia() {
        // An empty value becomes "0". A non-numeric value, or one with spaces such as " 10", makes
        // Integer.valueOf throw NumberFormatException. The parameter is read twice, once for the
        // test and once for the value.
        return Integer.valueOf(ValidatorUtils.empty(parameterHelper.getValue("servidor.email.envioemail.qtdeemailsdia")) ?
                "0" :
                parameterHelper.getValue("servidor.email.envioemail.qtdeemailsdia"));
    }

    /**
     * Metodo criado para retornar servidor.email.envioemail.qtdeemailshora
     *
     * @return Integer
     */
    protected Integer getServidorMaxEmailHora() {
        // Same rule as the daily limit: empty gives 0 and non-numeric text throws.
        return Integer.valueOf(ValidatorUtils.empty(parameterHelper.getValue("servidor.email.envioemail.qtdeemailshora")) ?
                "0" :
                parameterHelper.getValue("servidor.email.envioemail.qtdeemailshora"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.diretorio.padrao.
     *
     * @return String
     */
    protected String getServidorGeralDiretorioPadrao() {
        // escapeJava doubles backslashes and escapes quotes and non-ASCII characters, so a stored
        // C:\nfe comes back as C:\\nfe. A null value stays null.
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.geral.diretorio.padrao"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.intervalo.envio.
     *
     * @return long
     */
    protected long getServidorGeralIntervaloEnvio() {
        // There is no default here. A missing, empty or non-numeric value throws
        // NumberFormatException to the caller.
        return Long.parseLong(parameterHelper.getValue("servidor.geral.intervalo.envio"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.intervalo.retorno.
     *
     * @return long
     */
    protected long getServidorGeralIntervaloRetorno() {
        // Same rule as the send interval: no default, and bad input throws.
        return Long.parseLong(parameterHelper.getValue("servidor.geral.intervalo.retorno"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.log.processamento.
     *
     * @return boolean
     */
    protected boolean getServidorGeralGerarLogProcessamento() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.geral.log.processamento"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.outro.porta.
     *
     * @return String
     */
    protected String getServidorGeralOutroPorta() {
        return parameterHelper.getValue("servidor.geral.outro.porta");
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.servicos.ativos.nfe.
     *
     * @return boolean
     */
    protected boolean getServidorConfiguracaoServicosAtivosNfe() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.servicos.ativos.nfe"));
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.status.ativo.
     *
     * @return boolean
     */
    protected boolean getServidorGeralServicosAtivos() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.status.ativo"));
    }


    /**
     * Metodo criado para retornar o servidor.geral.outro.serviconfceativo.
     *
     * @return boolean
     */
    protected boolean getServidorGeralOutroServiconfceativo() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.geral.outro.serviconfceativo"));
    }


    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.status.contingencia.
     *
     * @return boolean
     */
    protected boolean getServidorGeralOutroServidorNfeContingenciaAtiva() {
        // Reads the same key as getContingenciaAutomaticaSvcAtivo, so both always return the same
        // value. Changing the key in one method leaves the other on the old key.
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.nfe.status.contingencia"));
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.status.debug.
     *
     * @return boolean
     */
    protected boolean getServidorGeralOutroServidorNfeModoDebug() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.nfe.status.debug"));
    }


    /**
     * Metodo criado para retornar o servidor.geral.outro.validarcertificadoservidor.
     *
     * @return boolean
     */
    protected boolean getServidorGeralOutroValidarcertificadoservidor() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.geral.outro.validarcertificadoservidor"));
    }

    /**
     * @return Metodo criado para retornar o servidor.proxy.configuracao.endereco.
     */
    public synchronized String getServidorProxyConfiguracaoEndereco() {
        // The synchronized getters lock on this service instance. They serialize only with each
        // other, because the unsynchronized getters never take that lock.
        return parameterHelper.getValue("servidor.proxy.configuracao.endereco");
    }

    /**
     * @return Metodo criado para retornar o servidor.proxy.configuracao.porta.
     */
    public synchronized String getServidorProxyConfiguracaoPorta() {
        return parameterHelper.getValue("servidor.proxy.configuracao.porta");
    }

    /**
     * @return Metodo criado para retornar o servidor.proxy.configuracao.usuario.
     */
    public synchronized String getServidorProxyConfiguracaoUsuario() {
        return parameterHelper.getValue("servidor.proxy.configuracao.usuario");
    }

    /**
     * @return Metodo criado para retornar o servidor.proxy.configuracao.senha.
     */
    public synchronized String getServidorProxyConfiguracaoSenha() {
        return parameterHelper.getValue("servidor.proxy.configuracao.senha");
    }


    /**
     * Metodo criado para retornar o
     * servidor.configuracao.nfe.status.contingencia.
     *
     * @return boolean
     */
    protected boolean getContingenciaAutomaticaSvcAtivo() {
        // Same key as getServidorGeralOutroServidorNfeContingenciaAtiva.
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.nfe.status.contingencia"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.diretorionfce.leitura.
     *
     * @return String
     */
    protected String getServidorGeralDiretorionfceLeitura() {
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.geral.diretorionfce.leitura"));
    }

    protected String getServidorGeralIpNFe() {
        // The value is passed through escapeJava, the same as the directory getters.
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.configuracao.geral.ipnfe"));

    }

    /**
     * Metodo criado para retornar o servidor.geral.diretorionfce.retorno.
     *
     * @return String
     */
    protected String getServidorGeralDiretorionfceRetorno() {
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.geral.diretorionfce.retorno"));
    }

    /**
     * Metodo criado para retornar o servidor.geral.diretorionfce.contingencia.
     *
     * @return String
     */
    protected String getServidorGeralDiretorionfceContingencia() {
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.geral.diretorionfce.contingencia"));
    }

    /**
     * @return Metodo criado para retornar o servidor.geral.diretorio.pdf.
     */
    public synchronized String getPastaPdf() {
        // Escaped the same way as the other directory paths, so backslashes come back doubled.
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.geral.diretorio.pdf"));
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.importado
     *
     * @return boolean
     */
    protected boolean getServidorConfiguracaoImportado() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.importado"));
    }

    /**
     * @return Metodo criado para retornar o servidor.configuracao.formacao.lote.qtde.documentos.
     */
    public synchronized long getQuantidadeDocumentoPorLote() {
        // No default. A missing or non-numeric value throws NumberFormatException.
        return Long.parseLong(parameterHelper.getValue("servidor.configuracao.formacao.lote.qtde.documentos"));
    }


    /**
     * Metodo criado para retornar o
     * servidor.configuracao.assinatura.certificado.dotnet.
     *
     * @return boolean
     */
    public boolean isCarregarCertificadoDotNet() {
        return Boolean.parseBoolean(parameterHelper.getValue("servidor.configuracao.assinatura.certificado.dotnet"));
    }

    /**
     * Metodo criado para retornar o
     * servidor.configuracao.assinatura.certificado.timeout
     *
     * @return Integer
     */
    public Integer getCertificadoTimeout() {
        String timeout = parameterHelper.getValue("servidor.configuracao.assinatura.certificado.timeout");
        // An empty or null value falls back to 300. Any other text that is not an integer throws
        // NumberFormatException.
        Integer valor = Integer.valueOf(ValidatorUtils.empty(timeout) ? "300" : timeout);
        return valor;
    }

    /**
     * @return Metodo criado para retornar o servidor.configuracao.formacao.lote.qtde.documentos.epec.
     */
    public synchronized long getQuantidadeDocumentoPorLoteEPEC() {
        // Separate key from the regular lot size, with the same rule: no default, and bad input
        // throws.
        return Long.parseLong(parameterHelper.getValue("servidor.configuracao.formacao.lote.qtde.documentos.epec"));
    }

    /**
     * @return Metodo criado para retornar o servidor.geral.formacao.lote.ordenacao.nfe.
     */
    public synchronized String getSiglaOrdenacaoNfe() {
        return parameterHelper.getValue("servidor.geral.formacao.lote.ordenacao.nfe");
    }

    /**
     * @return Metodo criado para retornar o servidor.configuracao.formacao.lote.qtde.dias.
     */
    public synchronized long getQuantidadeDias() {
        // Every exception is turned into 0. That covers an empty, missing or non-numeric qtde.dias
        // value.
        try {
            return Long.parseLong(parameterHelper.getValue("servidor.configuracao.formacao.lote.qtde.dias"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.hardware.ram.
     *
     * @return String
     */
    protected String getHardwareMemoriaRam() {
        // Hardware values are escaped like paths, so any backslash or non-ASCII character comes
        // back escaped.
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.configuracao.hardware.ram"));
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.hardware.cpu.
     *
     * @return String
     */
    protected String getHardwareCpu() {
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.configuracao.hardware.cpu"));
    }

    /**
     * Metodo criado para retornar o servidor.configuracao.hardware.calculo.
     *
     * @return String
     */
    protected String getHardwareCalculo() {
        return StringEscapeUtils.escapeJava(parameterHelper.getValue("servidor.configuracao.hardware.calculo"));
    }

}
