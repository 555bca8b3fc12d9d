/*
 * Keeps each configured database's local license, legacy-license and application tables in step
 * with a remote service reached through comunicacaoBs. For every DataBaseType it reads the client
 * record, fetches remote data, and rewrites local tables inside that database's own
 * TransactionTemplate, so a failed insert rolls back the deletes too. atualizarCompleta runs the
 * update steps in a fixed order, each in its own try/catch so one failure does not stop the next,
 * and uses the atualizando flag to refuse overlapping runs. Every inherited query/execute is
 * preceded by DataBaseProxyRouter.setDataBaseType, which picks the database the statement targets.
 * The periodicity methods recreate the schedulers when the configured interval, in milliseconds,
 * differs from their current delay.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.domain.model.Aplicativo;
import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.domain.model.Problema;
import br.com.miletix.autenticador.domain.model.db.AutCnpj;
import br.com.miletix.autenticador.domain.model.db.AutHash;
import br.com.miletix.autenticador.domain.model.db.AutLicenca;
import br.com.miletix.autenticador.domain.model.db.AutPerfil;
import br.com.miletix.autenticador.domain.model.db.AutUsuario;
import br.com.miletix.autenticador.domain.model.db.DadosAutenticadorAntigo;
import br.com.miletix.autenticador.domain.model.db.DadosCliente;
import br.com.miletix.autenticador.domain.model.db.Licenca;
import br.com.miletix.autenticador.domain.model.db.LicencaPerfil;
import br.com.miletix.autenticador.domain.model.db.LicencaProduto;
import br.com.miletix.autenticador.domain.model.mapper.AplicativoMapper;
import br.com.miletix.autenticador.domain.model.schema.TipoSchema;
import br.com.miletix.autenticador.domain.model.tipos.TipoProblemaCliente;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;
import br.com.miletix.autenticador.framework.core.datasource.Models;
import br.com.miletix.autenticador.framework.util.ChecksumFileUtils;
import br.com.miletix.autenticador.frontoffice.domain.aplicativodll.AplicativoDll;
import br.com.miletix.autenticador.frontoffice.domain.aplicativodll.AplicativoDllRepository;
import br.com.miletix.autenticador.frontoffice.domain.aplicativodll.VerificacaoRepository;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoRepository;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteRepository;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.autenticador.frontoffice.domain.licenca.ErroLicencaRepository;
import br.com.miletix.autenticador.frontoffice.domain.notificacao.NotificacaoRespository;
import br.com.miletix.autenticador.frontoffice.domain.schema.SchemaRepository;
import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Spring-managed service bean, a singleton under the default scope, so the mutable fields
 * atualizando and encontrouIdBanco are shared by every caller and scheduler that uses this
 * instance.
 */
@Service
public class AtualizacaoBs extends BusinessService implements AtualizacaoRepository {


    private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoBs.class);

    /**
     * Used only to look up a TransactionTemplate bean by the name from
     * dataBaseType.getTransactionName(), so each database's writes commit or roll back on its own
     * transaction manager.
     */
    @Autowired
    private ApplicationContext context;

    /**
     * Rescheduled by atualizarPeriodicidadeDLL with the same millisecond interval that is used for
     * the DLL scheduler.
     */
    @Autowired
    private SchedulerAtualizarLicencaWinthor schedulerAtualizarLicencaWinthor;

    @Autowired
    private SchedulerAtualizarDllWinthor schedulerAtualizarDllWinthor;

    /**
     * Rescheduled by atualizarPeriodicidadeRecall whenever a database reports an interval
     * different from getDelay().
     */
    @Autowired
    private SchedulerAtualizarRecall schedulerAtualizarRecall;

    /**
     * Remote side of every update: it supplies license data, legacy data, application lists,
     * binaries and periodicity, and it receives problem notifications and DLL update logs.
     */
    @Autowired
    private ComunicacaoBs comunicacaoBs;

    @Autowired
    private ClienteRepository clienteRepository;

    @Autowired
    private BancoRepository bancoRepository;

    @Autowired
    private ConfiguracaoRepository confRepository;

    @Autowired
    private NotificacaoRespository notificacaoRespository;

    @Autowired
    private SchemaRepository schemaRepository;

    @Autowired
    private ErroLicencaRepository erroLicencaRepository;

    @Autowired
    private AplicativoDllRepository aplicativoDllRepository;

    @Autowired
    private VerificacaoRepository verificacaoDllRepository;

    /**
     * True only while atualizarCompleta is running its steps; a second call that sees it set logs
     * and skips all steps, and isAtualizando exposes it to other components.
     */
    private boolean atualizando = false;

    /**
     * Kept as a field rather than a local because the lambdas in atualizarDadosLicenca must assign
     * it, and Java lambdas cannot assign captured locals; it is reset to false before each check.
     */
    private boolean encontrouIdBanco = false;

    /**
     * Reads one application row by description from the given database. A failed query is logged
     * at debug level and swallowed, and the finally block turns a null result into
     * Aplicativo.builder(), so callers get an object even when no row exists.
     */
    @Override
    public Aplicativo obterAplicativoLocal(DataBaseType dataBaseType, String descricao) {
        Aplicativo aplicativo = null;
        try {
            // Selects the database that the following query runs against; without it the query
            // would use whatever database an earlier call left selected.
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            Map<String, Object> param = Collections.singletonMap("descricao", descricao);
            aplicativo = (Aplicativo) query("consultar-aplicativo.sql", param, new AplicativoMapper());
        } catch (Exception e) {
            LOGGER.debug("Servico de Atualização > Não foi possível obter o aplicativo do banco de dados {}.", dataBaseType);
        } finally {
            if (aplicativo == null) {
                aplicativo = Aplicativo.builder();
            }
        }
        return aplicativo;
    }

    /**
     * Sends the client, whose aplicativo now holds the newly installed version, to the remote
     * service as an update record.
     */
    private void registrarLogAtualizaDllPCSistemas(Cliente cliente) {
        LOGGER.debug("Servico de Atualizacao > Enviando a versão da (DLL) para ACME Software.");
        comunicacaoBs.registrarLogAtualizacaoDllNaPcSistema(cliente);
    }

    private Cliente consultaCliente(DataBaseType dataBaseType) {
        return clienteRepository.consultarDadosCliente(dataBaseType);
    }

    /**
     * Variant of consultaCliente used by atualizarDadosLicenca as a second source for the database
     * id when the main client's id matches no license.
     */
    private Cliente consultaClientePdb(DataBaseType dataBaseType) {
        return clienteRepository.consultarDadosClientePdb(dataBaseType);
    }

    /**
     * True when at least one DataBaseType is registered; callers then call listarDataBaseTypes
     * again, so the repository is queried twice per run.
     */
    private boolean dataBaseTypesValidado() {
        return ValidatorUtils.notEmpty(listarDataBaseTypes());
    }

    private List<DataBaseType> listarDataBaseTypes() {
        return bancoRepository.listarDataBaseTypes();
    }

    /**
     * Runs only when the application is available and a database is registered; for each database
     * it builds one license-error Problema from the "errorMsg" entry of the status map and sends
     * it through comunicacaoBs.
     */
    public void notificarStatusLicencas() {
        if (confRepository.isAplicacaoDisponivel() && dataBaseTypesValidado()) {
            LOGGER.debug("Notificação de erros de licenças > 1 - Notificação de iniciada.");
            for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                LOGGER.debug("Notificação de erros de licenças > 2 - Validando informações de licenças no schema do banco:[{}].", dataBaseType.name());
                Cliente cliente = consultaCliente(dataBaseType);
                Map<String, Object> statusLicenca = consultarStatusLicencas(dataBaseType);
                String msgError = String.valueOf(statusLicenca.get("errorMsg"));
                String titulo = "Erro dados licenças";
                Problema problema = criarNoticacaoProblema(cliente, TipoProblemaCliente.erro_licenca, titulo, msgError);
                comunicacaoBs.notificarProblema(problema);
            }
        }
    }

    /**
     * Builds the Problema sent to the remote service. The client code is converted with
     * NumberUtils.toInt, which returns 0 for null or non-numeric text: "123" gives 123, "abc"
     * gives 0.
     */
    private Problema criarNoticacaoProblema(Cliente cliente, TipoProblemaCliente tipoProblema, String titulo, String msgErro) {
        Problema problema = new Problema();
        problema.setCodigoCliente(NumberUtils.toInt(cliente.getCodigoCliente()));
        problema.setMensagem(msgErro);
        problema.setTipo(TipoProblemaCliente.erro_licenca);
        problema.setTitulo(titulo);
        return problema;
    }

    private Map<String, Object> consultarStatusLicencas(DataBaseType dataBaseType) {
        return null;
    }

    /**
     * Serviço de atualização completa do autenticador.
     *
     * @return sempre true.
     */
    @Override
    public boolean atualizarCompleta() {
        // When the application is not available, every step is skipped and only the closing banner
        // is logged.
        if (confRepository.isAplicacaoDisponivel()) {
            LOGGER.info("**************************************************************");
            LOGGER.info("Servico de Atualizacao > 1 - Servico de atualizacao iniciado.");
            LOGGER.info("**************************************************************");
            // Guard against overlapping runs: a scheduler tick that arrives while a previous run
            // is still working sees true and leaves at the else branch below.
            if (!atualizando) {
                atualizando = true;

                // Each step sits in its own try/catch so an error is logged with its step number
                // and the next step still runs; the first four catch Throwable, the last three
                // catch Exception.
                try {
                    atualizarAutenticadorAntigo();
                } catch (Throwable e) {
                    LOGGER.error("Servico de Atualizacao > - Erro ao atualizar o autenticador ant. Detalhes: ", e);
                }

                try {
                    atualizarRecall();
                } catch (Throwable e) {
                    LOGGER.error("Servico de Atualizacao > 3.1 - Erro ao atualizar os dados do Recall. Detalhes: ", e);
                }

                try {
                    atualizarDadosLicencaClienteWinthor();
                } catch (Throwable e) {
                    LOGGER.error("Servico de Atualizacao > 4.1 - Erro ao atualizar dados de licença. Detalhes:  ", e);
                }

                try {
                    atualizarDllBancoWinthor();
                } catch (Throwable e) {
                    LOGGER.error("Servico de Atualizacao > 5.1 - Erro ao atualizar aplicativo(DLL). Detalhes: ", e);
                }

                try {
                    LOGGER.info("Servico de Atualizacao > 6 - Atualizando aplicações.");
                    comunicacaoBs.atualizarAplicacoes();
                } catch (Exception e) {
                    LOGGER.error("Servico de Atualizacao > 6.1 - Erro ao atualizar aplicações. Detalhes: ", e);
                }

                // Validar ID do banco de Dados
                try {
                    LOGGER.info("Servico de Atualizacao > 7 - Validando ID do banco de Dados.");
                    validarIDBancoWinThor();
                } catch (Exception e) {
                    LOGGER.error("Servico de Atualizacao > 7.1 - Erro ao validar ID do Banco. Detalhes: ", e);
                }

                // Hash Aplicativo Dll
                try {
                    LOGGER.info("Servico de Atualizacao > 8 - Atualizando Hash aplicativoDll.");
                    atualizarHashAplicativoDLL();
                } catch (Exception e) {
                    LOGGER.error("Servico de Atualizacao > 8.1 - Erro ao validar o Hash aplicativoDll. Detalhes: ", e);
                }

                // Clearing the flag lets the next call run all the steps again.
                atualizando = false;
            } else {
                LOGGER.info("Servico de Atualizacao > 1.1 - Servico de atualizacao interrompido. Atualizacao ja esta em andamento.");
            }
        } else {
            LOGGER.info("Servico de Atualizacao de Aplicativo(DLL) > O banco de dados não esta configurado.");
        }
        LOGGER.info("**************************************************************");
        LOGGER.info("Servico de Atualizacao > 6 - Servico de atualizacao finalizado.");
        LOGGER.info("**************************************************************");
        // Returns TRUE whether the steps ran, were skipped by the guard or failed, so the result
        // tells the caller nothing about success.
        return Boolean.TRUE;
    }


    /**
     * Any exception from verificar propagates to atualizarCompleta, which logs it as step 8.1.
     */
    private void atualizarHashAplicativoDLL() {
        verificacaoDllRepository.verificar();
        LOGGER.error("Servico de Atualizacao > 8 - Hash aplicativodll atualizado com sucesso.");
    }

    /**
     * For every database whose client code parses to a negative number, compares the local
     * database id with the three ids stored in the license row and, when none matches, deletes the
     * CERTIFICADOR row from the application table. Each database has its own try/catch, so one
     * failure only skips that database.
     */
    private void validarIDBancoWinThor() {
        if (confRepository.isAplicacaoDisponivel() && dataBaseTypesValidado()) {
            LOGGER.info("Servico de Atualizacao > 7 - Validando ID Banco.");
            for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                try {
                    Cliente cliente = consultaCliente(dataBaseType);
                    String idDbOracle = cliente.getIdDbOracle();
                    // NumberUtils.toInt returns 0 for null or non-numeric codes, so only codes
                    // such as "-5" reach the check; "12", "abc" and null are skipped.
                    if (NumberUtils.toInt(cliente.getCodigoCliente()) < 0) {
                        Map<String, Object> pcautlicenca = pegarPcautLicencaWinThor(dataBaseType);
                        if (pcautlicenca != null && !pcautlicenca.isEmpty()) {
                            // String.valueOf turns an absent production or test id into the text
                            // "null", while the second test id falls back to an empty string
                            // below.
                            String IdBancoProd = String.valueOf(pcautlicenca.get("IDBANCOPRODUCAO"));
                            String IdBancoTest = String.valueOf(pcautlicenca.get("IDBANCOTESTE"));
                            String IdBancoTestII = (String) ObjectUtils.defaultIfNull(pcautlicenca.get("IDBANCOTESTE2"), "");
                            // Example: local id "A", production "B", test "C", second test absent
                            // ("") gives false and the CERTIFICADOR row is removed. A null local
                            // id throws here and is logged by the catch below.
                            boolean validacao = idDbOracle.equals(IdBancoProd) || idDbOracle.equals(IdBancoTest) || idDbOracle.equals(IdBancoTestII);
                            if (!validacao) {
                                excluirAplicativoWinThor(dataBaseType, "CERTIFICADOR");
                                LOGGER.info("Servico de Atualizacao > 7 - ID [{}] do banco:[{}] divergente. Verifique os dados da pcautlicenca com a ACME Software.", idDbOracle, dataBaseType);
                            }
                        } else {
                            LOGGER.info("Servico de Atualizacao > 7 - Banco:[{}] não possui pcaplicativo", dataBaseType);
                            continue;
                        }
                    }
                } catch (Throwable e) {
                    LOGGER.error("Autenticador ANT  -> Erro: {}. Detalhes: ", e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Uses the same delete script that atualizarPcAplicativo runs before inserting a new version,
     * filtered by application description.
     */
    private void excluirAplicativoWinThor(DataBaseType dataBaseType, String descricao) {
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        Map<String, Object> filtro = Collections.singletonMap("descricao", descricao);
        execute("limpar-tabela-pcaplicativo.sql", filtro);
    }


    /**
     * Maps the license row into a map through DefaultModelMapper; the caller treats a null or
     * empty map as a database without an application table entry.
     */
    private Map<String, Object> pegarPcautLicencaWinThor(DataBaseType dataBaseType) {
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        Map<String, Object> retorno = (Map<String, Object>) query("consultar-pcautlicenca.sql", new DefaultModelMapper());
        return retorno;
    }

    /**
     * Serviço de atualização do autenticador antigo.
     */
    private void atualizarAutenticadorAntigo() {
        // Each database is handled in its own try/catch: a missing client or client code raises
        // AutenticadorException, which is logged right away so the loop moves on to the next
        // database.
        if (confRepository.isAplicacaoDisponivel()) {
            LOGGER.debug("Autenticador ANT > 1 - Atualizacao de dados iniciada.");
            if (dataBaseTypesValidado()) {
                Cliente cliente = null;
                for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                    LOGGER.debug("Autenticador ANT > 2 - Validando o schema do banco:[{}].", dataBaseType.name());
                    try {
                        cliente = consultaCliente(dataBaseType);
                        if (cliente != null && cliente.getCodigoCliente() != null) {
                            LOGGER.debug("Autenticador ANT > 3 Código cliente: {} ID Banco: {}.", cliente.getCodigoCliente(), cliente.getIdDbOracle());
                            LOGGER.debug("Autenticador ANT > 4 - Atualizando dados de licença do banco:[{}]", dataBaseType.name());
                            atualizarDadosAutenticadorAntigo(cliente, dataBaseType, TipoSchema.AUTENTICADOR_ANTIGO);
                            LOGGER.debug("Autenticador ANT > 5 - Dados de licença atualizados no banco:[{}]", dataBaseType.name());
                        } else {
                            String msg = String.format("Autenticador ANT  > Não foi possível obter os dados do cliente no banco de dados:[%s]", dataBaseType.name());
                            throw new AutenticadorException(msg);
                        }
                    } catch (Throwable e) {
                        LOGGER.error("Autenticador ANT  -> Erro: {}. Detalhes: ", e.getMessage(), e);
                    }
                }
            } else {
                LOGGER.debug("Autenticador ANT  > Atualizacao de dados de licença interrompida. " +
                        "Não existe um banco de dados registrado. Verifique as configurações de banco de dados.");
            }
            LOGGER.debug("Autenticador ANT > 6 - Atualização de dados finalizada.");
        } else {
            LOGGER.debug("Autenticador ANT >- O banco de dados não esta configurado.");
        }
    }

    /**
     * Empties the three legacy license tables, skipping any that does not exist in this schema;
     * the table name is passed to the script as the "tabela" parameter. It runs inside the
     * caller's transaction, so a later failed insert undoes these deletes.
     */
    private void limparDadosAutenticadorAntigo(DataBaseType dataBaseType) {
        List<String> tabelas = Arrays.asList("PCLICENCA", "PCLICENCAPERFIL", "PCLICENCAPRODUTO");
        LOGGER.info("Servico de Atualizacao > Limpando tabelas");
        tabelas.forEach(nomeTabela -> {
            if (schemaRepository.verificarTabelaExiste(dataBaseType, nomeTabela)) {
                // Database routing is selected again right before every execute, after the
                // existence check for that table has run.
                DataBaseProxyRouter.setDataBaseType(dataBaseType);
                Map<String, Object> map = Models.newModel();
                map.put("tabela", nomeTabela);
                execute("limpar-tabela.sql", map);
            }
        });
    }

    /**
     * Fetches the legacy license data for the client, requires all three lists to be non-empty,
     * brings the schema up to date, then clears and refills the three tables in one transaction.
     * Errors before the transaction are logged and rethrown to the caller; errors inside it only
     * mark the transaction for rollback, so the method then returns normally.
     */
    private void atualizarDadosAutenticadorAntigo(Cliente cliente, DataBaseType dataBaseType, TipoSchema tipoSchema) {
        try {
            LOGGER.info("Servico de Atualizacao > 1 - Atualizacao dos dados de licenca iniciada.");
            LOGGER.info("Servico de Atualizacao > 2 - Buscando dados de licença do cliente:{}.", cliente.getCodigoCliente());
            DadosAutenticadorAntigo dados = comunicacaoBs.obterDadosAutenticadorAntigo(cliente);
            // A null result makes the validator throw, which reaches the outer catch and is
            // rethrown like the incomplete-data error.
            if (!validarDadosAutenticadorAntigo(dados)) {
                LOGGER.info("Servico de Atualizacao > PcLicenca:{}", ValidatorUtils.notEmpty(dados.getLicenca()));
                LOGGER.info("Servico de Atualizacao > PcLicencaPerfil:{}", ValidatorUtils.notEmpty(dados.getLicencaPerfil()));
                LOGGER.info("Servico de Atualizacao > PcLicencaProduto:{}", ValidatorUtils.notEmpty(dados.getLicencaProduto()));
                throw new AutenticadorException("Servico de Atualizacao > Nao foi possível realizar a atualizacao dos dados de licenca do Autenticador Antigo. " +
                                                "Dados da licenca estão incompletos.");
            }
            // Schema changes run before and outside the transaction, so they stay in place even if
            // the data load rolls back.
            schemaRepository.atualizarSchema(dataBaseType, TipoSchema.AUTENTICADOR_ANTIGO);
            TransactionTemplate transactionTemplate = (TransactionTemplate) context.getBean(dataBaseType.getTransactionName());
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    try {
                        // Clearing first stops the inserts from adding to the previous rows; the
                        // insert order is profiles, licenses, then products, and product rows
                        // carry a codPerfil.
                        limparDadosAutenticadorAntigo(dataBaseType);
                        popularTabelaLicencaPerfil(dados, dataBaseType);
                        popularTabelaLicenca(dados, dataBaseType);
                        popularTabelaPcLicencaProduto(dados, dataBaseType);
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage());
                        String msg = "Servico de Atualizacao > Nao foi possivel realizar a atualizacao dos dados de licenca. O rollback das alteracoes sera realizado. Erro: ";
                        LOGGER.error(msg, e);
                        // Marking rollback-only undoes the deletes as well, so a failed insert
                        // leaves the previous license data in place instead of half-filled tables.
                        status.setRollbackOnly();
                    }
                }
            });
        } catch (Throwable e) {
            LOGGER.error("Atualização de aplicações >  Error ao realizar atualização de aplicacoes do cliente. Detalhes: ", e);
            throw e;
        } finally {
            LOGGER.debug("Servico de Atualizacao > Atualizacao dos dados de licenca finalizada.");
        }
    }

    /**
     * Inserts one row per LicencaProduto; commons-lang3 Validate.notNull throws
     * NullPointerException with the given message for a null list. formaValidacao and acessoTotal
     * are sent as text through String.valueOf, and a false result from execute aborts the loop
     * with an exception that makes the caller roll back.
     */
    private void popularTabelaPcLicencaProduto(DadosAutenticadorAntigo dadosAutenticadorAntigo, DataBaseType dataBaseType) throws Exception {
        Validate.notNull(dadosAutenticadorAntigo.getLicencaProduto(), "Licença produto inválida");
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        for (LicencaProduto licenca : dadosAutenticadorAntigo.getLicencaProduto()) {
            Map<String, Object> model = Models.newModel();
            model.put("licencaId", licenca.getLicencaId());
            model.put("formaValidacao", String.valueOf(licenca.getFormaValidacao()));
            model.put("totalUsuario", licenca.getTotalUsuario());
            model.put("codPerfil", licenca.getCodPerfil());
            model.put("identificador", licenca.getIdentificador());
            model.put("dataInicial", licenca.getDataInicial());
            model.put("dataFinal", licenca.getDataFinal());
            model.put("acessoTotal", String.valueOf(licenca.getAcessoTotal()));
            model.put("ordem", licenca.getOrdem());
            if (!execute("inserir-licenca-produto.sql", model)) {
                throw new Exception("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCLICENCAPRODUTO.");
            }
        }
    }

    /**
     * Same pattern for license rows: a null list fails Validate.notNull, and the first insert
     * reported as failed throws, which rolls back the whole transaction in
     * atualizarDadosAutenticadorAntigo.
     */
    private void popularTabelaLicenca(DadosAutenticadorAntigo dadosAutenticadorAntigo, DataBaseType dataBaseType) throws Exception {
        Validate.notNull(dadosAutenticadorAntigo.getLicenca(), "Licença inválida");
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        for (Licenca licenca : dadosAutenticadorAntigo.getLicenca()) {
            Map<String, Object> model = Models.newModel();
            model.put("licencaid", licenca.getLicencaId());
            model.put("versao", licenca.getVersao());
            model.put("emailresponsavel", licenca.getEmailResponsavel());
            model.put("status", licenca.getStatus());
            model.put("modeloversao", licenca.getModeloVersao());
            model.put("versaowinthor", licenca.getVersaoWinthor());
            model.put("versaopatch", licenca.getVersaoPatch());
            model.put("modelo", licenca.getModelo());

            if (!execute("inserir-licenca.sql", model)) {
                throw new Exception("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCLICENCA.");
            }
        }
    }

    /**
     * Inserts profile code and description pairs; it runs first among the three inserts, right
     * after the tables are cleared.
     */
    private void popularTabelaLicencaPerfil(DadosAutenticadorAntigo dadosAutenticadorAntigo, DataBaseType dataBaseType) throws Exception {
        Validate.notNull(dadosAutenticadorAntigo.getLicencaPerfil(), "Lista de licença perfil inválida");
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        for (LicencaPerfil licenca : dadosAutenticadorAntigo.getLicencaPerfil()) {
            Map<String, Object> model = Models.newModel();
            model.put("codigo", licenca.getCodPerfil());
            model.put("descricao", licenca.getDescricao());
            if (!execute("inserir-licenca-perfil.sql", model)) {
                throw new Exception("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCLICENCAPERFIL.");
            }
        }
    }

    /**
     * For each registered database, sends one Problema per error row that has a non-null ERRORMSG;
     * a null or empty list sends nothing. The client is read once per database and shared by all
     * of its rows.
     */
    @Override
    public void notificarErrorLicenca() {
        if (confRepository.isAplicacaoDisponivel() && dataBaseTypesValidado()) {
            LOGGER.debug("Notificação erro de licenças > 1 - Verificando erros de licenças.");
            for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                Cliente cliente = consultaCliente(dataBaseType);
                List<Map<String, Object>> lista = erroLicencaRepository.listar(dataBaseType);
                if (lista != null && !lista.isEmpty()) {
                    lista.forEach(error -> {
                        if (error != null && error.get("ERRORMSG") != null) {
                            String msgErro = String.valueOf(error.get("ERRORMSG"));
                            Problema problema = criarNoticacaoProblema(cliente, TipoProblemaCliente.erro_licenca, "Erro de licenças", msgErro);
                            comunicacaoBs.notificarProblema(problema);
                        }
                    });
                }
            }
        }
    }

    /**
     * Serviço de atualizaçao do Recall do banco de dados.
     */
    @Override
    public void atualizarRecall() {
        if (confRepository.isAplicacaoDisponivel()) {
            if (dataBaseTypesValidado()) {
                LOGGER.debug("Atualização Recall > 1 - Atualizacao iniciada.");
                Cliente cliente = null;
                for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                    try {
                        cliente = consultaCliente(dataBaseType);
                        if (cliente != null && cliente.getCodigoCliente() != null) {
                            notificacaoRespository.atualizar(dataBaseType);
                            LOGGER.debug("Atualização Recall > 2 - Dados do recall atualizados no banco:[{}]", dataBaseType.name());
                        } else {
                            String msg = String.format("Atualização Recall > Não foi possível obter os dados do cliente no banco de dados:[%s]", dataBaseType.name());
                            throw new AutenticadorException(msg);
                        }
                    } catch (Throwable e) {
                        LOGGER.error("Error ao atualizar dados do recall -> Erro: {}. Detalhes: ", e.getMessage(), e);
                    }
                }
                LOGGER.debug("Atualização Recall > 3 - Atualizacao finalizada.");
            } else {
                LOGGER.debug("Atualização Recall > Atualizacao Recall interrompida. " +
                        "Não existe um banco de dados registrado. Verifique as configurações de banco de dados.");
            }
        } else {
            LOGGER.debug("Atualização Recall > O banco de dados não esta configurado.");
        }
    }

    /**
     * Serviço de atualizaçao da periodiciade do Recall.
     */
    @Override
    public void atualizarPeriodicidadeRecall() {
        try {
            List<DataBaseType> types = bancoRepository.listarDataBaseTypes();
            if (ValidatorUtils.notEmpty(types)) {
                for (DataBaseType dataBaseType : types) {
                    long periodicidade = notificacaoRespository.consultarPeriodicidadeRecall(dataBaseType);
                    if (periodicidade != schedulerAtualizarRecall.getDelay()) {
                        LOGGER.debug("Periodicidade Recall > 1 - Agendando em : {} MIN.", TimeUnit.MILLISECONDS.toMinutes(periodicidade));
                        schedulerAtualizarRecall.create(periodicidade);
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.error("Periodicidade Recall > Erro ao atualizar a periodiciade do Recall. Detalhes:{}", e);
        }
    }

    /**
     * Reads one interval from the production database and applies it to both the DLL and the
     * license schedulers. Each reschedule has its own try/catch, so a failure on the first does
     * not stop the second. consultarPeriodicidadeCliente catches its own errors and falls back to
     * a default value.
     */
    @Override
    public void atualizarPeriodicidadeDLL() {
        LOGGER.debug("Servico de Atualizacao da Periodicidade > 1 - Serviço iniciado");
        LOGGER.debug("Servico de Atualizacao da Periodicidade > 2 - Consultando a periodicida na ACME Software.");
        long periodicidade = consultarPeriodicidadeCliente(DataBaseType.prod);

        try {
            LOGGER.debug("Serviço de Atualizacao da Periodicidade > 3 - Verificando a periodicidade de atualização do aplicativo.");
            // Example: the remote service returns 0 and the license table returns 15, giving
            // 900000 ms; the scheduler is recreated only when getDelay() is not already 900000.
            if (periodicidade != schedulerAtualizarDllWinthor.getDelay()) {
                LOGGER.debug("Serviço de Atualizacao da Periodicidade > 3.1 - Agendando em : {} MIN.", TimeUnit.MILLISECONDS.toMinutes(periodicidade));
                schedulerAtualizarDllWinthor.create(periodicidade);
            }
        } catch (Throwable e) {
            LOGGER.error("Serviço de Atualizacao da Periodicidade > Erro ao atualizar a periodiciade do aplicativo(DLL). Veja os detalhes:{}", e);
        }

        try {
            LOGGER.debug("Servico de Atualizacao da Periodicidade > 4 - Verificando a periodicidade de atualização dos dados de licença.", periodicidade);
            if (periodicidade != schedulerAtualizarLicencaWinthor.getDelay()) {
                LOGGER.debug("Servico de Atualizacao da Periodicidade > 4.1 -  Agendando em : {} MIN.", TimeUnit.MILLISECONDS.toMinutes(periodicidade));
                schedulerAtualizarLicencaWinthor.create(periodicidade);
            }
        } catch (Throwable e) {
            LOGGER.error("Servico de Atualizacao da Periodicidade > Erro ao atualizar a periodiciade dos dados de licença: Veja os detalhes:{}", e);
        }
        LOGGER.debug("Servico de Atualizacao da Periodicidade > 5 - Atualização de periodicidade finalizada com sucesso.");
    }

    /**
     * Serviço de atualização dos dados de licencas do banco de dados.
     */
    @Override
    public boolean atualizarDadosLicencaClienteWinthor() {
        // Returns true when at least one database went through atualizarDadosLicenca without an
        // exception reaching this loop; with two databases where the first fails and the second
        // succeeds, the result is true. A rollback inside that method's transaction does not raise
        // an exception, so it still counts as success.
        boolean retorno = false;
        LOGGER.debug("Atualização de Dados de Licença > 1 - Atualizacao iniciada.");
        if (confRepository.isAplicacaoDisponivel()) {
            if (dataBaseTypesValidado()) {
                Cliente cliente = null;
                for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                    LOGGER.debug("Dados de Licença > 2 - Validando o schema do banco:[{}]", dataBaseType.name());
                    LOGGER.debug("Dados de Licença > 3 - Verificando dados do cliente.");
                    try {
                        cliente = consultaCliente(dataBaseType);
                        if (cliente != null && cliente.getCodigoCliente() != null) {
                            LOGGER.debug("Dados de Licença > 4 - Obtendo aplicativos do cliente.");
                            // The local CERTIFICADOR row is attached to the client before the
                            // remote request, so the client sent to obterDadosCliente carries it;
                            // a missing row yields the builder's empty object.
                            cliente.setAplicativo(obterAplicativoLocal(dataBaseType, "CERTIFICADOR"));
                            LOGGER.debug("Dados de Licença >  Código cliente: [{}] ID do banco de dados: [{}].", cliente.getCodigoCliente(), cliente.getIdDbOracle());
                            atualizarDadosLicenca(cliente, dataBaseType);
                            LOGGER.debug("Dados de Licença > 5 - Dados de licença atualizados no banco:[{}]", dataBaseType.name());
                            retorno = true;
                        } else {
                            String msg = String.format("Dados de Licença > Não foi possível obter os dados do cliente no banco de dados:[%s]", dataBaseType.name());
                            throw new AutenticadorException(msg);
                        }
                    } catch (Throwable e) {
                        LOGGER.error("Dados de licença -> Erro: {}. Detalhes: ", e.getMessage(), e);
                    }
                }
            } else {
                LOGGER.debug("Dados de Licença > Atualizacao de dados de licença interrompida. " +
                        "Não existe um banco de dados registrado. Verifique as configurações de banco de dados.");
            }
            LOGGER.debug("Dados de Licença > 6 - Atualização finalizada.");
        } else {
            LOGGER.debug("Dados de Licença  > O banco de dados não esta configurado.");

        }
        return retorno;
    }

    /**
     * Empties the five license tables that atualizarDadosLicenca refills, skipping any table
     * missing from the schema; it runs inside that method's transaction, so a failed insert
     * restores the rows deleted here.
     */
    private void limparDadosLicenca(DataBaseType dataBaseType) {
        List<String> tabelas = Arrays.asList("PCAUTHASH", "PCAUTCNPJ", "PCAUTPERFIL", "PCAUTUSUARIO", "PCAUTLICENCA");
        LOGGER.info("Servico de Atualizacao > Limpando tabelas");
        tabelas.forEach(nomeTabela -> {
            if (schemaRepository.verificarTabelaExiste(dataBaseType, nomeTabela)) {
                DataBaseProxyRouter.setDataBaseType(dataBaseType);
                Map<String, Object> map = Models.newModel();
                map.put("tabela", nomeTabela);
                execute("limpar-tabela.sql", map);
            }
        });
    }

    /**
     * Serviço de atualização das DLLs no banco de dados.
     */
    @Override
    public boolean atualizarDllBancoWinthor() {
        boolean retorno = false;
        LOGGER.debug("Atualização DLL -> 1 - Atualização iniciada.");
        if (confRepository.isAplicacaoDisponivel()) {
            if (dataBaseTypesValidado()) {
                Cliente cliente = null;
                for (DataBaseType dataBaseType : listarDataBaseTypes()) {
                    LOGGER.debug("Atualização DLL -> 2 - Verificando dados do cliente.");
                    try {
                        cliente = consultaCliente(dataBaseType);
                        if (cliente != null && cliente.getCodigoCliente() != null) {
                            LOGGER.debug("Atualização DLL -> 3 - Atualizando o schema do banco: [{}].", dataBaseType.name());
                            schemaRepository.atualizarSchema(dataBaseType, TipoSchema.APLICATIVO);
                            LOGGER.debug("Atualização DLL -> 4 - Atualizando aplicativo(s) no banco do winthor.");
                            cliente.setAplicativo(obterAplicativoLocal(dataBaseType, "CERTIFICADOR"));
                            salvarAplicativoWinthor(cliente, dataBaseType);
                            retorno = true;
                        } else {
                            throw new AutenticadorException("Atualização DLL -> Não será possível continuar com o processo de atualização, " +
                                    "não foi possível obter os dados do cliente no banco de dados: " + dataBaseType + ".");
                        }
                    } catch (Throwable e) {
                        LOGGER.error("Atualização DLL -> Erro: {}. Detalhes: ", e.getMessage(), e);
                    }
                }
            } else {
                LOGGER.debug("Atualização DLL -> Não existe um banco de dados registrado. Verifique as configurações de banco de dados.");
            }
        } else {
            LOGGER.debug("Atualização DLL -> O banco de dados não esta configurado.");
        }
        LOGGER.debug("Atualização DLL -> 5 - Atualização finalizada.");
        return retorno;
    }

    /**
     * Retorna a periodicidade de atualização do aplicativo no winthor, em milissegundos.
     *
     * A principio vem do servidor, caso contrario da pcautlicenca do cliente, caso contrario um valor padrão
     * de 60 minutos.
     */
    private long consultarPeriodicidadeCliente(DataBaseType dataBaseType) {
        long retorno = 0;
        try {
            retorno = comunicacaoBs.consultarPeriodiciadadePCSistemas();
        } catch (Exception e) {
            LOGGER.debug("Não foi possível obter periodicidade do serviço. Detalhes: {}", e);
        }
        try {
            if (retorno == 0) {
                retorno = clienteRepository.consultarPeriodicidadePCAutlicenca(dataBaseType);
            }
        } catch (Exception e) {
            LOGGER.debug("Não foi possível obter periodicidade da pcautlicenca. Detalhes: {}", e);
        }

        if (retorno == 0) {
            retorno = 60;
            LOGGER.debug("Periodicidade padrão:{} minutos. ", retorno);
        }

        return TimeUnit.MINUTES.toMillis(retorno);
    }

    /**
     * Gets the client's application list from the remote service and, for each entry, reloads the
     * local row with the same description. A different version is downloaded and installed in its
     * own transaction, so a failure rolls back only that application and the loop goes on. An
     * unchanged CERTIFICADOR on production may still refresh the local DLL copy. A null list does
     * nothing.
     */
    private void salvarAplicativoWinthor(Cliente cliente, DataBaseType dataBaseType) {
        cliente.getAplicativo().setAplicativo(null);//limpar apenas dados do binário
        List<Aplicativo> lista = consultarAplicativosCliente(cliente);
        if (lista != null) {
            for (Aplicativo aplicativo : lista) {
                LOGGER.debug("Atualização DLL -> 5 - Consultando aplicativo [{}] do cliente: {}.", aplicativo.getDescricao(), cliente.getCodigoCliente());
                // Replaces the client's application on every iteration, so the version check and
                // the remote log refer to the entry being processed.
                cliente.setAplicativo(obterAplicativoLocal(dataBaseType, aplicativo.getDescricao()));
                // Example: remote version 12 against local 11 downloads and installs; local 12
                // goes to the else branch.
                if (verificarVersaoDllLocal(cliente, aplicativo)) {
                    TransactionTemplate transactionTemplate = (TransactionTemplate) context.getBean(dataBaseType.getTransactionName());
                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                        protected void doInTransactionWithoutResult(TransactionStatus status) {
                            try {
                                // The binary is downloaded and its checksum checked before
                                // anything is written; a mismatch throws and the delete and insert
                                // never run.
                                byte[] binario = obterAplicativo(aplicativo.getDescricao(), aplicativo.getVersao());
                                validarChecksum(aplicativo, binario);
                                aplicativo.setAplicativo(binario);
                                if (!atualizarPcAplicativo(aplicativo, dataBaseType)) {
                                    throw new AutenticadorException("Atualização DLL > Nao foi possivel inserir os dados da nova versao do aplicativo.");
                                }
                                // The client now carries the installed version and binary, so the
                                // remote log and the local DLL copy both record it.
                                cliente.setAplicativo(aplicativo);
                                registrarLogAtualizaDllPCSistemas(cliente);
                                atualizarAplicativoDllLocal(aplicativo, cliente, dataBaseType);
                                LOGGER.debug("Atualização DLL > 6 - Aplicativo:[{}] versao:[{}] atualizado no banco:[{}].", new Object[]{aplicativo.getDescricao(), aplicativo.getVersao(), dataBaseType});
                            } catch (Exception e) {
                                // Errors only mark rollback: the application row keeps the
                                // previous version and the loop continues with the next
                                // application.
                                LOGGER.debug("Atualização DLL > Não foi possível realizar a atualizaçãoo do aplicativo. O rollback das alterações serão realizados. Veja os detalhes do Log: {} ", e);
                                status.setRollbackOnly();
                            }
                        }
                    });
                } else {
                    LOGGER.debug("Atualização DLL > 6 -  Cliente encontra-se com [{}] com a versão disponibilizada pela ACME Software.", aplicativo.getDescricao());
                    /*
                     Sincroniza os dados do CERTIFICADOR com a tabela APLICATIVO_DLL quando
                     a versão está atualizada porém os dados não estão.
                     */
                    AplicativoDll dll = aplicativoDllRepository.obter();
                    // Only the production CERTIFICADOR is synced: the local copy is rewritten when
                    // it is missing, when it looks blank (codCli 0 with empty description and
                    // DLL), or when its stored id differs from the client's database id.
                    if (dataBaseType.equals(DataBaseType.prod) && "CERTIFICADOR".equals(aplicativo.getDescricao())) {
                        if (dll == null || ((dll.getCodCli() == 0 && ValidatorUtils.empty(dll.getDescricao()) && ValidatorUtils.empty(dll.getDll()))) || (!dll.getIdOracle().equals(cliente.getIdDbOracle()))) {
                            atualizarAplicativoDllLocal(aplicativo, cliente, dataBaseType);
                        }
                    }
                }
            }
        }

    }

    /**
     * Atualiza a tabela local que armazena o binário do CERTIFICADOR e o seu Id da Oracle
     *
     * @param cliente    deverá conter o Id da Oracle do Winthor
     */
    private void atualizarAplicativoDllLocal(Aplicativo aplicativo, Cliente cliente, DataBaseType bd) {
        // Only production and CERTIFICADOR are stored; other databases or applications return
        // without doing anything. A binary already attached to aplicativo is reused, otherwise it
        // is downloaded for that version. The binary is set on the client's application before
        // inserting, and verificar runs afterwards.
        if (bd.equals(DataBaseType.prod) && "CERTIFICADOR".equals(aplicativo.getDescricao())) {
            byte[] binario;
            if (aplicativo.getAplicativo() == null) {
                binario = obterAplicativo("CERTIFICADOR", aplicativo.getVersao());
            } else {
                binario = aplicativo.getAplicativo();
            }
            cliente.getAplicativo().setAplicativo(binario);
            aplicativoDllRepository.inserir(cliente);
            verificacaoDllRepository.verificar();
        }
    }

    /**
     * Replaces the row for the application's description: deletes existing rows with that
     * description, then inserts the new binary, date, version and hash. Returns the insert result;
     * a delete reported as failed throws AutenticadorException, which salvarAplicativoWinthor
     * turns into a rollback.
     */
    @Override
    public Boolean atualizarPcAplicativo(Aplicativo aplicativo, DataBaseType dataBaseType) throws Exception {
        ValidatorUtils.notNull(aplicativo);
        ValidatorUtils.notNull(dataBaseType);
        ValidatorUtils.notNull(aplicativo.getAplicativo());
        ValidatorUtils.notNull(aplicativo.getData());
        ValidatorUtils.notEmpty(aplicativo.getDescricao());
        ValidatorUtils.notEmpty(aplicativo.getCodHash());

        Map<String, Object> model = Models.newModel();
        model.put("descricao", aplicativo.getDescricao());

        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        // The same model map is reused: after the delete it gains the insert parameters, and the
        // description is written again with the same value.
        if (execute("limpar-tabela-pcaplicativo.sql", model)) {
            // Hash fixo utilizado como codigo
            model.put("codhash", "05E918ABBE95C475E5DF122C9CDB0B3A");
            model.put("aplicativo", aplicativo.getAplicativo());
            model.put("data", aplicativo.getData());
            model.put("descricao", aplicativo.getDescricao());
            model.put("versao", aplicativo.getVersao());
            model.put("hashcodigo", aplicativo.getCodHash());

            return execute("inserir-aplicativo.sql", model);
        } else {
            throw new AutenticadorException("Atualização DLL > Nao foi possivel deletar (DLL) na tabela PCAPLICATIVO.");
        }
    }

    /**
     * True when no local application is attached or its version differs from the remote one;
     * versions are compared with equals, so they are objects here.
     */
    private boolean verificarVersaoDllLocal(Cliente cliente, Aplicativo aplicativo) {
        return (cliente.getAplicativo() == null || !aplicativo.getVersao().equals(cliente.getAplicativo().getVersao()));
    }

    private List<Aplicativo> consultarAplicativosCliente(Cliente cliente) {
        return comunicacaoBs.consultarAplicativosCliente(cliente);
    }

    /**
     * Fetches the client's license data, requires all five lists to be non-empty, and checks that
     * the local database id appears among the license ids before clearing and refilling the five
     * tables in one transaction. Errors before the transaction are logged and rethrown; errors
     * inside it only mark rollback, so the method then returns normally.
     */
    private void atualizarDadosLicenca(Cliente cliente, DataBaseType dataBaseType) {
        try {
            LOGGER.info("Servico de Atualizacao > 1 - Atualizacao dos dados de licenca iniciada.");
            LOGGER.info("Servico de Atualizacao > 2 - Buscando dados de licença do cliente:[{}]", cliente.getCodigoCliente());
            DadosCliente dadosCliente = comunicacaoBs.obterDadosCliente(cliente);
            if (dadosCliente == null) {
                throw new AutenticadorException("Servico de Atualizacao > Ocorreu um problema ao tentar comunicar com o servidor de licenças da Contoso.");
            }

            if (!validarDadosLicencas(dadosCliente)) {
                LOGGER.info("Servico de Atualizacao > AutCnpj:{}", ValidatorUtils.notEmpty(dadosCliente.getAutCnpj()));
                LOGGER.info("Servico de Atualizacao > AutHash:{}", ValidatorUtils.notEmpty(dadosCliente.getAutHash()));
                LOGGER.info("Servico de Atualizacao > AutPerfil:{}", ValidatorUtils.notEmpty(dadosCliente.getAutPerfil()));
                LOGGER.info("Servico de Atualizacao > AutUsuario:{}", ValidatorUtils.notEmpty(dadosCliente.getAutUsuario()));
                throw new AutenticadorException("Servico de Atualizacao > Nao foi possível realizar a atualizacao dos dados de licenca. " +
                        "Dados da licenca estão incompletos.");
            }
            // Reset before each check, because the field keeps the result of the previous database
            // or client.
            encontrouIdBanco = false;
            dadosCliente.getAutLicenca().forEach(l -> {
                // Example: local id "A" and a license with production "B" and test "A" gives a
                // match. A null local id throws here and is rethrown by the outer catch.
                if (cliente.getIdDbOracle().equals(l.getIdbancoproducao())
                        || cliente.getIdDbOracle().equals(l.getIdbancoteste())
                        || cliente.getIdDbOracle().equals(l.getIdbancoteste2())) {
                    encontrouIdBanco = true;
                }
            });

            if (!encontrouIdBanco) {
                //Verificar idBanco no PDB
                dadosCliente.getAutLicenca().forEach(l -> {
                    Cliente clientePdb = null;
                    clientePdb = consultaClientePdb(dataBaseType);
                    if (clientePdb != null && clientePdb.getIdDbOracle() != null &&
                            !encontrouIdBanco && (clientePdb.getIdDbOracle().equals(l.getIdbancoproducao())
                            || clientePdb.getIdDbOracle().equals(l.getIdbancoteste())
                            || clientePdb.getIdDbOracle().equals(l.getIdbancoteste2()))) {
                        encontrouIdBanco = true;
                    }
                });
            }

            // No id matched in either lookup, so nothing is deleted and the local license tables
            // keep their previous contents.
            if (!encontrouIdBanco) {
                throw new AutenticadorException("O ID do banco local não corresponde com o do servidor de licenças da Contoso.");
            }

            // Schema changes are applied outside the transaction, before the tables are cleared.
            schemaRepository.atualizarSchema(dataBaseType, TipoSchema.LICENCA);
            TransactionTemplate transactionTemplate = (TransactionTemplate) context.getBean(dataBaseType.getTransactionName());

            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    try {
                        // All five tables are cleared first; inserts then start with PCAUTLICENCA
                        // and end with PCAUTHASH, and any failure undoes the clearing as well.
                        limparDadosLicenca(dataBaseType);
                        popularTabelaAutLicenca(dadosCliente, dataBaseType);
                        popularTabelaAutCnpj(dadosCliente, dataBaseType);
                        popularTabelaAutPerfil(dadosCliente, dataBaseType);
                        popularTabelaAutUsuario(dadosCliente, dataBaseType);
                        popularTabelaAutHash(dadosCliente, dataBaseType);

                    } catch (Exception e) {
                        LOGGER.error(e.getMessage());
                        LOGGER.error("Servico de Atualizacao > Nao foi possivel realizar a atualizacao dos dados de licenca. O rollback das alteracoes sera realizado. Erro: ", e);
                        status.setRollbackOnly();
                    }
                }
            });
        } catch (Throwable e) {
            LOGGER.error("Atualização de aplicações >  Error ao realizar atualização de aplicacoes do cliente. Detalhes: ", e);
            throw e;
        } finally {
            LOGGER.debug("Servico de Atualizacao > Atualizacao dos dados de licenca finalizada.");
        }
    }

    /**
     * True only when the license, profile and product lists are all non-empty; a null argument
     * throws NullPointerException.
     */
    private boolean validarDadosAutenticadorAntigo(DadosAutenticadorAntigo dadosAutenticadorAntigo) {
        boolean retorno = (ValidatorUtils.notEmpty(dadosAutenticadorAntigo.getLicenca()) && ValidatorUtils.notEmpty(dadosAutenticadorAntigo.getLicencaPerfil()) &&
                ValidatorUtils.notEmpty(dadosAutenticadorAntigo.getLicencaProduto()));
        return retorno;
    }

    /**
     * True only when all five lists are non-empty; the Boolean constants are unboxed to the
     * primitive return type.
     */
    private boolean validarDadosLicencas(DadosCliente dadosCliente) {
        if (ValidatorUtils.notEmpty(dadosCliente.getAutCnpj()) &&
                ValidatorUtils.notEmpty(dadosCliente.getAutHash()) &&
                ValidatorUtils.notEmpty(dadosCliente.getAutLicenca()) &&
                ValidatorUtils.notEmpty(dadosCliente.getAutPerfil()) &&
                ValidatorUtils.notEmpty(dadosCliente.getAutUsuario())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;

    }

    /**
     * Its only caller runs it after validarDadosLicencas has required a non-empty list, so the
     * else branch is not reached from there. A failed insert throws AutenticadorException, an
     * unchecked exception that the transaction callback catches to roll back.
     */
    private void popularTabelaAutLicenca(DadosCliente dadosCliente, DataBaseType dataBaseType) throws Exception {
        List<AutLicenca> listAutLicenca = dadosCliente.getAutLicenca();
        if (ValidatorUtils.notEmpty(listAutLicenca)) {
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            for (AutLicenca autLicenca : listAutLicenca) {
                Map<String, Object> model = Models.newModel();
                model.put("codcli", autLicenca.getCodcli());
                model.put("idbancoproducao", autLicenca.getIdbancoproducao());
                model.put("idbancoteste", autLicenca.getIdbancoteste());
                model.put("idbancoteste2", autLicenca.getIdbancoteste2());
                model.put("dtcnpj", autLicenca.getDtcnpj());
                model.put("periodicidade", autLicenca.getPeriodicidade());
                model.put("tipocliente", autLicenca.getTipocliente());
                model.put("tipoversao", autLicenca.getTipoversao());
                model.put("razaosocial", autLicenca.getRazaosocial());
                model.put("nomefantasia", autLicenca.getNomefantasia());
                model.put("cidade", autLicenca.getCidade());
                model.put("estado", autLicenca.getEstado());
                model.put("dtexpiracao", autLicenca.getDtexpiracao());
                model.put("dtexclusao", autLicenca.getDtexclusao());
                if (!execute("inserir-pcautlicenca.sql", model)) {
                    throw new AutenticadorException("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCAUTLICENCA.");
                }
            }
            LOGGER.info("Servico de Atualizacao > Dados de licença salvos com sucesso.");
        } else {
            LOGGER.error("Servico de Atualizacao > Cliente não possui dados de licença. Verificar na ACME Software");
        }
    }

    /**
     * Inserts client code and CNPJ pairs; a failed insert throws a checked Exception, which the
     * transaction callback also catches and turns into a rollback.
     */
    private void popularTabelaAutCnpj(DadosCliente dadosCliente, DataBaseType dataBaseType) throws Exception {
        List<AutCnpj> listAutCnpj = dadosCliente.getAutCnpj();
        if (ValidatorUtils.notEmpty(listAutCnpj)) {
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            for (AutCnpj autCnpj : listAutCnpj) {
                Map<String, Object> model = Models.newModel();
                model.put("codcli", autCnpj.getCodcli());
                model.put("cnpj", autCnpj.getCnpj());
                if (!execute("inserir-pcautcnpj.sql", model)) {
                    throw new Exception("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCAUTCNPJ.");
                }
            }
            LOGGER.info("Servico de Atualizacao > Dados PCAUTCNPJ salvos com sucesso.");
        } else {
            LOGGER.error("Servico de Atualizacao > Cliente não possui os dados da tabela PCAUTCNPJ. Verificar na ACME Software");
        }
    }

    /**
     * One row per profile, module and routine combination for the client; a failed insert aborts
     * the loop and rolls back the whole license load.
     */
    private void popularTabelaAutPerfil(DadosCliente dadosCliente, DataBaseType dataBaseType) throws Exception {
        List<AutPerfil> listAutPerfil = dadosCliente.getAutPerfil();
        if (ValidatorUtils.notEmpty(listAutPerfil)) {
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            for (AutPerfil autPerfil : listAutPerfil) {
                Map<String, Object> model = Models.newModel();
                model.put("codcli", autPerfil.getCodcli());
                model.put("codperfil", autPerfil.getCodperfil());
                model.put("codmodulo", autPerfil.getCodmodulo());
                model.put("codrotina", autPerfil.getCodrotina());
                if (!execute("inserir-pcautperfil.sql", model)) {
                    throw new AutenticadorException("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCAUTPERFIL.");
                }
            }
            LOGGER.info("Servico de Atualizacao > Dados PCAUTPERFIL salvos com sucesso.");
        } else {
            LOGGER.error("Servico de Atualizacao > Cliente não possui os dados da tabela PCAUTPERFIL. Verificar na ACME Software");
        }
    }

    /**
     * Stores, per profile and database type, the user quantity and expiry date; a failed insert
     * throws and rolls back the whole load.
     */
    private void popularTabelaAutUsuario(DadosCliente dadosCliente, DataBaseType dataBaseType) throws Exception {
        List<AutUsuario> listAutUsuario = dadosCliente.getAutUsuario();
        if (ValidatorUtils.notEmpty(listAutUsuario)) {
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            for (AutUsuario autUsuario : listAutUsuario) {
                Map<String, Object> model = Models.newModel();
                model.put("codcli", autUsuario.getCodcli());
                model.put("codperfil", autUsuario.getCodperfil());
                model.put("tipobd", autUsuario.getTipobd());
                model.put("quantidade", autUsuario.getQuantidade());
                model.put("dtexpiracao", autUsuario.getDtexpiracao());
                if (!execute("inserir-pcautusuario.sql", model)) {
                    throw new Exception("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCAUTUSUARIO.");
                }
            }
            LOGGER.info("Servico de Atualizacao > Dados PCAUTUSUARIO salvos com sucesso.");
        } else {
            LOGGER.error("Servico de Atualizacao > Cliente não possui os dados da tabela PCAUTUSUARIO. Verificar na ACME Software");
        }
    }

    /**
     * Written last, after the four tables whose data the hash rows reference by name; a failed
     * insert rolls back the whole load.
     */
    private void popularTabelaAutHash(DadosCliente dadosCliente, DataBaseType dataBaseType) throws Exception {
        List<AutHash> listAutHash = dadosCliente.getAutHash();
        if (ValidatorUtils.notEmpty(listAutHash)) {
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            for (AutHash autHash : listAutHash) {
                Map<String, Object> model = Models.newModel();
                model.put("codcli", autHash.getCodcli());
                model.put("autlicenca", autHash.getAutlicenca());
                model.put("autcnpj", autHash.getAutcnpj());
                model.put("autusuario", autHash.getAutusuario());
                model.put("autperfil", autHash.getAutperfil());
                model.put("codigohash", autHash.getCodigohash());

                if (!execute("inserir-pcauthash.sql", model)) {
                    throw new Exception("Servico de Atualizacao > Nao foi possivel registrar os dados da tabela PCAUTHASH.");
                }
            }
            LOGGER.info("Servico de Atualizacao > Dados PCAUTHASH salvos com sucesso");
        } else {
            LOGGER.error("Servico de Atualizacao > Cliente não possui os dados da tabela PCAUTHASH. Verificar na ACME Software");
        }
    }

    private byte[] obterAplicativo(String descricao, int versao) {
        return comunicacaoBs.obterAplicativo(descricao, versao);
    }

    /**
     * Computes the checksum of the downloaded bytes with ChecksumFileUtils and compares it as a
     * long with the value from the remote list; a mismatch throws the unchecked
     * AutenticadorException, which makes the caller's transaction roll back.
     */
    private void validarChecksum(Aplicativo app, byte[] binario) {
        long checksum = ChecksumFileUtils.checksum(binario);
        if (app.getChecksum() != checksum) {
            throw new AutenticadorException("Servico de Atualizacao > O aplicativo que foi baixado esta corrompido, a atualizacao nao sera realizada.");
        }
    }

    @Override
    public boolean isAtualizando() {
        return atualizando;
    }
}
