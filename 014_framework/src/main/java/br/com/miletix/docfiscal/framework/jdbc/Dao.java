/*
 * Gives the application one access point to two databases: an embedded Derby store whose location,
 * pool and schema are set up at startup, and an Oracle source reached through a controller whose
 * connection can be switched while running. Each public read or write picks a database, builds a
 * fresh named-parameter template on it and passes the SQL text plus the model, which supplies the
 * named parameters, to a shared private helper. The Oracle find, list and change variants wrap
 * that call in a monitor session opened before it and closed after it. Rows come back as models
 * built by DaoUtil.
 */
package br.com.miletix.docfiscal.framework.jdbc;

import br.com.miletix.docfiscal.framework.jdbc.monitorsql.MonitorSqlService;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import com.jolbox.bonecp.BoneCPDataSource;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.stereotype.Repository;

@Repository
@Scope(value = "singleton")
public class Dao {

    private static final Logger log = LoggerFactory.getLogger(Dao.class);
    /**
     * Read once per instance from the environment; if the variable is unset, the database paths
     * built from it begin with the text null.
     */
    private String miletixHome = System.getenv("MILETIX_HOME");

    @Autowired
    @Qualifier("Oracle")
    private DocFiscalDatasourceController oracleDataSourceController;
    @Autowired
    @Qualifier("Derby")
    private DataSource derbyDataSourceController;

    @Autowired
    private Flyway flyway;
    
    @Autowired
    private MonitorSqlService monitorSqlService;

    /**
     * Starts the SQL monitor that the Oracle variants open sessions on; finalizar stops it when
     * the bean is destroyed.
     */
    @PostConstruct 
    private void init() {
        monitorSqlService.iniciar();
    }
    
    @PreDestroy
    private void finalizar() {
        monitorSqlService.parar();
    }


    /**
     * Configuração básica para o funcionamento do jdbc
     */
    @PostConstruct
    private void setupDerbyDataSource() {
        // Closes any pool and Derby database still open before reconfiguring, so a repeated setup
        // starts from a closed pool; a failure here is only logged at debug level.
        try {
            destroyDerbyDataSource();
        } catch(Exception e) {
            log.debug("Conexão com o Derby já estava fechada");
        }
        try {
            // Only a BoneCP data source is configured; any other injected data source is left
            // untouched and just logged. URL, driver and credentials are set first, then the pool
            // limits, then the schema migration runs.
            if (derbyDataSourceController instanceof BoneCPDataSource) {
                final BoneCPDataSource dataSource = configureConnection();
                log.debug("Derby jdbcUrl = " + dataSource.getJdbcUrl() + ".");
                
                configurePool(dataSource);
                
                createOrUpdateSchema();

                log.debug("DataSource Derby pronto para trabalhar.");
            } else {
                log.warn("configurações do DataSource Derby não definidas.");
            }
        } catch (Throwable e) {
            // The error is logged and rethrown, so a failed setup aborts the bean's
            // initialisation.
            log.error("Erro ao iniciar pool de conexões com o Derby", e);
            throw e;
        }
    }
    
    @PreDestroy
    private void destroyDerbyDataSource() {
        log.debug("Fechando pool de conexões com o Derby");
        try {
            if (derbyDataSourceController instanceof BoneCPDataSource) {
                final BoneCPDataSource dataSource = (BoneCPDataSource) derbyDataSourceController;
                String jdbcUrl = dataSource.getJdbcUrl();
                // A null URL means the pool was never configured, as on the first call from setup,
                // so there is nothing to shut down.
                if (jdbcUrl != null) {
                    // Connection attributes are stripped so the shutdown URL names only the
                    // database, e.g. jdbc:derby:<home>/nfe_db;create=true; becomes
                    // jdbc:derby:<home>/nfe_db;shutdown=true.
                    if (jdbcUrl.contains(";"))
                        jdbcUrl = jdbcUrl.split(";")[0];

                    // The pool is closed first so no pooled connection remains open on the
                    // database being stopped.
                    dataSource.close();
                    // Derby reports a completed database shutdown by throwing SQLException, so
                    // this path normally ends in the catch below rather than at close.
                    Connection con = DriverManager
                            .getConnection(jdbcUrl + ";shutdown=true");
                    con.close();
                }
            } else {
                log.warn("configurações do DataSource Derby não definidas.");
            }
            
        } catch (SQLException e) {
            log.error("Erro ao obter pool de conexões com o Derby: {}", e.getMessage());
        }
    }

    public DocFiscalDatasourceController getOracleDataSourceController() {
        return oracleDataSourceController;
    }

    public DataSource getDerbyDataSourceController() {
        return derbyDataSourceController;
    }

    /**
     * Allows up to 4 × 10 = 40 pooled connections and waits at most 10 seconds for a free one.
     */
    private void configurePool(final BoneCPDataSource dataSource) {
        dataSource.setPartitionCount(4);
        dataSource.setMaxConnectionsPerPartition(10);
        dataSource.setConnectionTimeoutInMs(10000);
        log.debug("Definido a configuração do pool de conexão.");
    }

    private BoneCPDataSource configureConnection() {
        // When the nfe_db directory is absent, the nfce_db directory is moved to that name. If the
        // move fails, the old directory is used when it existed; when neither existed, the move
        // fails, pathDb keeps the new name and create=true makes Derby build an empty database
        // there.
        String pathDbOld = miletixHome + "/produtos/docfiscal/config/db/nfce_db";
        String pathDb = miletixHome + "/produtos/docfiscal/config/db/nfe_db";
        
        final boolean existePathOld = new File(pathDbOld).exists();
        final boolean existePath = new File(pathDb).exists();
        if (!existePath) {
            try {
                FileUtils.moveDirectory(new File(pathDbOld), new File(pathDb));
            } catch (IOException e) {
                log.error("Não foi possível corrigir o diretório do DB Derby.");
                if (existePathOld)
                    pathDb = pathDbOld;
            }
        }
        final BoneCPDataSource dataSource = (BoneCPDataSource) derbyDataSourceController;
        // create=true lets Derby create the database on first connection; these trailing
        // attributes are what destroyDerbyDataSource strips before shutting down.
        dataSource.setJdbcUrl("jdbc:derby:" + pathDb + ";create=true;");
        dataSource.setDriverClass("org.apache.derby.jdbc.ClientDriver");
        dataSource.setAcquireRetryDelayInMs(5000);
        dataSource.setUsername("app");
        dataSource.setPassword("app");
        return dataSource;
    }

    private void createOrUpdateSchema() {
        // Runs pending Flyway migrations and then repairs the schema history; a Flyway failure is
        // only logged, so startup continues with the schema as it stands.
        try {
            log.debug("Migrando o schema do Derby.");
            flyway.migrate();
            log.debug("Reparando o schema do Derby.");
            flyway.repair();
            log.debug("Migração finalizada com sucesso.");
        } catch (FlywayException e) {
            log.error("Falha na migração do schema do Derby.", e);
        }
    }

    public boolean changeConnection(final String jdbcUrl, final String username,
            final String password, final String versaoemissor,
            final Boolean utilizaOci) {
        // Hands the new Oracle settings to the controller and returns true unless that call
        // throws. Later Oracle calls see the change because their template is rebuilt from the
        // controller's data source each time.
        oracleDataSourceController.changeDataConnection(username, password,
                jdbcUrl, versaoemissor, utilizaOci);
        return true;
    }

    public Model find(String sqlFile, Model model) {
        return query(getDerbyNamedParameterJdbcTemplate(), sqlFile, model);
    }
    
    public Model findOracle(String sqlFile, Model model) {
    	Model retorno = Models.newModel();
    	// The key ties start and stop of the monitor session together; finally closes it even when
    	// the query throws, in which case the exception propagates and the initial empty model is
    	// never returned. A query that finds no row makes this method return null.
    	String key = monitorSqlService.iniciarMonitor(sqlFile);
    	try {
    		retorno = this.query(getOracleNamedParameterJdbcTemplate(), sqlFile, model);
    	} finally {
	    	monitorSqlService.pararMonitor(key);
    	}
    	return retorno;
    }
    
    public Model find(String sqlFile) {
        return query(getDerbyNamedParameterJdbcTemplate(), sqlFile, null);
    }
    
    public Model findOracle(String sqlFile) {
    	Model retorno = Models.newModel();
    	String key = monitorSqlService.iniciarMonitor(sqlFile);
    	try {
    		retorno = query(getOracleNamedParameterJdbcTemplate(), sqlFile, null);
    	} finally {
	    	monitorSqlService.pararMonitor(key);
    	}
    	return retorno;
    }

    
    /**
     * Gives null for no rows and the row's model for exactly one. A second row is detected by
     * advancing once more and becomes PCFException MORE_RECORDS through the size exception caught
     * just below, e.g. a query matching 3 rows fails after reading two.
     */
    private Model query(NamedParameterJdbcTemplate jdbcTemplate, String sql, Model model) {
        return jdbcTemplate.query(sql, model, new ResultSetExtractor<Model>() {
            @Override
            public Model extractData(ResultSet rs) throws PCFException {
                Model model = null;
                try {
                    if (rs.next()) {
                        model = DaoUtil.createModel(rs, rs.getMetaData());
                        if (rs.next()) {
                            throw new IncorrectResultSizeDataAccessException(1);
                        }
                    }
                }catch (IncorrectResultSizeDataAccessException e) {
                    throw new PCFException(ModelError.MORE_RECORDS);
                } catch (SQLException e) {
                    // Read errors are wrapped unchecked because this extractData declares only
                    // PCFException.
                    throw new RuntimeException(e);
                }
                return model;
            }
        });
    }

    public ListModel list(final String sqlFile) {
        return list(getDerbyNamedParameterJdbcTemplate(), sqlFile, null);
    }
    
    public ListModel listOracle(final String sqlFile) {
    	ListModel retorno = Models.newListModel();
    	String key = monitorSqlService.iniciarMonitor(sqlFile);
    	try {
    		retorno = list(getOracleNamedParameterJdbcTemplate(), sqlFile, null);
    	} finally {
	    	monitorSqlService.pararMonitor(key);
    	}
    	return retorno;
    }
    
    public ListModel list(final String sqlFile, Model model) {
        return list(getDerbyNamedParameterJdbcTemplate(), sqlFile, model);
    }
    
    public ListModel listOracle(final String sqlFile, Model model) {
    	ListModel retorno = Models.newListModel();
    	String key = monitorSqlService.iniciarMonitor(sqlFile);
    	try {
    		retorno = list(getOracleNamedParameterJdbcTemplate(), sqlFile, model);
    	} finally {
	    	monitorSqlService.pararMonitor(key);
    	}
    	return retorno;
    }

    /**
     * Every row becomes one model, in result order; no rows give an empty list, not null.
     */
    private ListModel list(NamedParameterJdbcTemplate jdbcTemplate, String sql, Model model) {
        return jdbcTemplate.query(sql, model,
                new ResultSetExtractor<ListModel>() {

                    @Override
                    public ListModel extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        ListModel result = Models.newListModel();

                        while (rs.next()) {
                            result.add(DaoUtil.createModel(rs,
                                    rs.getMetaData()));
                        }
                        return result;
                    }

        });
    }

    public Boolean changeFirst(final String sqlFile, final Model model) {
        return updateAll(getDerbyNamedParameterJdbcTemplate(), sqlFile, model, 1);
    }
    
    public Boolean changeFirstOracle(final String sqlFile, final Model model) {
    	Boolean retorno= false;
    	String key = monitorSqlService.iniciarMonitor(sqlFile);
    	try {
    		retorno = updateAll(getOracleNamedParameterJdbcTemplate(), sqlFile, model, 1);
    	} finally {
	    	monitorSqlService.pararMonitor(key);
    	}
    	return retorno;
    }

    public Boolean changeAll(final String sqlFile, final Model model) {
        return updateAll(getDerbyNamedParameterJdbcTemplate(), sqlFile, model, -1);
    }
    
    public Boolean changeAllOracle(final String sqlFile, final Model model) {
    	Boolean retorno= false;
    	String key = monitorSqlService.iniciarMonitor(sqlFile);
    	try {
    		retorno = updateAll(getOracleNamedParameterJdbcTemplate(), sqlFile, model, -1);
    	} finally {
	    	monitorSqlService.pararMonitor(key);
    	}
    	return retorno;
    }

    /**
     * maxRowAffected caps the rows the statement may touch, and a value of zero or less turns the
     * check off. Example: 3 rows updated with cap 1 throws MORE_RECORDS after the update has
     * already run, with cap -1 returns TRUE; 0 rows returns FALSE.
     */
    private Boolean updateAll(NamedParameterJdbcTemplate jdbcTemplate, final String sql, final Model model,
            Integer maxRowAffected) {
        try {
            final int update = jdbcTemplate.update(sql, model);
            if (maxRowAffected > 0 && update > maxRowAffected) {
                throw new PCFException(ModelError.MORE_RECORDS);
            }
            return update > 0 ? Boolean.TRUE : Boolean.FALSE;
        } catch (DuplicateKeyException e) {
            throw new PCFException(ModelError.DATABASE_DUPLICATE_KEY);
        }
    }

    /**
     * add and delete run through the same execute path, so the SQL alone decides what happens; the
     * Oracle variants of these open no monitor session.
     */
    public Boolean add(final String sqlFile, final Model model) {
        return execute(getDerbyNamedParameterJdbcTemplate(), sqlFile, model);
    }
    
    public Boolean addOracle(final String sqlFile, final Model model) {
    	return execute(getOracleNamedParameterJdbcTemplate(), sqlFile, model);
    }

    public Boolean delete(final String sqlFile, final Model model) {
        return execute(getDerbyNamedParameterJdbcTemplate(), sqlFile, model);
    }
    
    public Boolean deleteOracle(final String sqlFile, final Model model) {
    	return execute(getOracleNamedParameterJdbcTemplate(), sqlFile, model);
    }

    private Boolean execute(NamedParameterJdbcTemplate jdbcTemplate, String sql, Model model) {
        try {
            return jdbcTemplate.execute(sql, model,
                    new PreparedStatementCallback<Boolean>() {
                        @Override
                        public Boolean doInPreparedStatement(PreparedStatement ps)
                                throws SQLException, DataAccessException {
                            // executeUpdate returns a row count of zero or more, so the result is
                            // true whenever the statement runs, even when it touches no rows.
                            return ps.executeUpdate() >= 0;
                        }
                    });
        } catch (final Exception e) {
            // Every failure, including a duplicate key, is logged and rethrown as SQL_GENERIC with
            // the driver's message.
            LoggerFactory.getLogger(this.getClass()).error(e.getMessage());
            throw new PCFException(ModelError.SQL_GENERIC, e.getLocalizedMessage());
        }
    }

    /**
     * Always runs against the Oracle data source, with a new SimpleJdbcCall per call. A qualified
     * name such as PKG.PROC sets PKG as catalog and PROC as procedure name; an unqualified name is
     * used as given.
     */
    public Model executeProcedure(String procedure, Model model) {
        final SimpleJdbcCall jdbc = new SimpleJdbcCall(
                oracleDataSourceController.getDataSource());
        String nomeProcedure = procedure;
        if (procedure.contains(".")) {
            final String[] lista = procedure.split("\\.");
            if (lista.length > 0) {
                jdbc.setCatalogName(lista[0]);
                nomeProcedure = lista[1];
            }
        }
        jdbc.withProcedureName(nomeProcedure);
        // The model supplies input parameters by name and the returned output map is copied into a
        // new model; any failure becomes PROCEDURE_ERROR.
        try {
            Model modelOut = Models.newModel();
            modelOut.putAll(jdbc.execute(model));
            return modelOut;
        } catch (Exception e) {
            throw new PCFException(ModelError.PROCEDURE_ERROR);
        }
    }

    /**
     * A template is built per call over the data source current at that moment, so nothing is
     * cached here.
     */
    protected NamedParameterJdbcTemplate getDerbyNamedParameterJdbcTemplate() {
        return new NamedParameterJdbcTemplate(derbyDataSourceController);
    }
    
    protected NamedParameterJdbcTemplate getOracleNamedParameterJdbcTemplate() {
    	return new NamedParameterJdbcTemplate(oracleDataSourceController.getDataSource());
    }

    /**
     * Expects SCHEMA.TABLE and searches only the Derby database. The upper-cased pattern %TABLE%
     * may also match longer names, so each hit is compared exactly, ignoring case: APP.NOTAS
     * matches NOTAS but not NOTAS_ITENS. SQL errors are logged and give false.
     */
    public Boolean verifyTable(String table) {
        try {
            String[] split = table.split("\\.");
            try (Connection con = derbyDataSourceController.getConnection()) {
                DatabaseMetaData metaData = con.getMetaData();
                try (ResultSet rs = metaData.getTables(null, split[0], "%" + split[1].toUpperCase() + "%", new String[] { "TABLE" })) {
                    while (rs.next()) {
                        if (rs.getString("TABLE_NAME").equalsIgnoreCase(split[1]))
                            return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            log.error(e.getMessage());
            return false;
        }
    }

}
