/*
 * Builds and caches a HikariCP pool for an Oracle database from a username, a password, and either
 * a full JDBC URL or a TNS alias. changeDataConnection stores new settings and closes any open
 * pool, so the next getDataSource call builds a fresh pool from them. For alias-based URLs,
 * getDirectoryTnsnames finds the tnsnames.ora folder from a configured directory, the TNS_ADMIN
 * environment variable, or three fixed Windows paths. Those paths are static fields filled by the
 * constructor, so every instance shares them. The container calls close on shutdown.
 */
package br.com.miletix.docfiscal.framework.jdbc;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.core.jdbc.datasource.DataSourceController;

import com.jolbox.bonecp.BoneCPDataSource;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.annotation.PreDestroy;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.taskdefs.condition.Os;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class DocFiscalDatasourceController implements DataSourceController {

	/**
	 * Set only by the constructor on Windows. Elsewhere they stay null, arquivoExiste returns
	 * false for them, and the lookup falls through to the empty result.
	 */
	private static String TNS_ADMIN_INSTANT_CLIENT = null;
	private static String TNS_ADMIN_INSTANT_CLIENT_2 = null;
	private static String TNS_ADMIN_ORACLE_NETWORK = null;
	/**
	 * One of these is prefixed to a TNS alias when no full URL is set, so the connection goes
	 * through the log4jdbc driver wrapper.
	 */
	private static String THIN_CONECTION = "jdbc:log4jdbc:oracle:thin:@";
	private static String OCI_CONECTION = "jdbc:log4jdbc:oracle:oci:@";

	private BoneCPDataSource dataSource = null;
	private HikariDataSource dataSourceHikari = null;
	private String username;
	private String password;
	private String alies;
	private String jdbcUrl;
	private String driverClass;
	private String directoryTnsnames;
	private String versaoemissor;
	/**
	 * Picks the OCI prefix instead of thin, but only when the URL is built from an alias.
	 */
	private Boolean utilizaOci = false;

	public Boolean isUtilizaOci() {
		return utilizaOci;
	}

	public void setUtilizaOci(Boolean utilizaOci) {
		this.utilizaOci = utilizaOci;
	}

	private static final Logger logger = LoggerFactory.getLogger(DocFiscalDatasourceController.class);

	public DocFiscalDatasourceController() {
		if (Os.isFamily(Os.FAMILY_WINDOWS)) {
			TNS_ADMIN_INSTANT_CLIENT = "C:\\instantClient\\tnsnames.ora";
			TNS_ADMIN_INSTANT_CLIENT_2 = "C:\\oracle\\product\\10.2.0\\client_1\\network\\ADMIN\\tnsnames.ora";
			TNS_ADMIN_ORACLE_NETWORK = "C:\\oracle\\product\\10.2.0\\db_1\\network\\ADMIN\\tnsnames.ora";
		} else {
			logger.info("O sistema operacional atual não é suportado por essa versão.");
		}

	}

	public void changeDataConnection(String username, String password, String jdbcUrl, String versaoemissor,
			Boolean utilizaOci) {
		if (null != username && !username.isEmpty() && null != password && !password.isEmpty() && null != jdbcUrl
				&& !jdbcUrl.isEmpty()) {
			setUsername(username);
			setPassword(password);
			if (jdbcUrl.contains("jdbc")) {
				setJdbcUrl(jdbcUrl);
			} else {
				setAlies(jdbcUrl);
				setJdbcUrl(null);
			}
			setVersaoemissor(versaoemissor);
			setUtilizaOci(utilizaOci);
			// Both pools are closed and nulled so the next getDataSource builds one with the new
			// credentials and URL.
			if (ValidatorUtils.notNull(dataSource)) {
				dataSource.close();
				dataSource = null;
			}
			if (ValidatorUtils.notNull(dataSourceHikari)) {
				dataSourceHikari.close();
				dataSourceHikari = null;
			}
		}
	}

	@PreDestroy
	private void close() {
		// The references are not nulled here.
		if (ValidatorUtils.notNull(dataSource))
			dataSource.close();
		if (ValidatorUtils.notNull(dataSourceHikari))
			dataSourceHikari.close();
	}

	public String getUsername() {
		// Spring's Assert throws IllegalArgumentException with this message when no username has
		// been set.
		Assert.notNull(username, "Nome de usuario nao pode ser nulo");
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		Assert.notNull(password, "Senha nao pode ser nula");
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlies() {
		return alies;
	}

	public void setAlies(String alies) {
		this.alies = alies;
	}

	/**
	 * Points the Oracle driver at the tnsnames folder through the oracle.net.tns_admin system
	 * property. If the lookup returns an empty string, the property is left as it was.
	 */
	private void setpropertyTnsAdmin() {
		final String tnsnamesDir = getDirectoryTnsnames();
		if (ValidatorUtils.notEmpty(tnsnamesDir)) {
			logger.debug("Adicionando oracle.net.tns_admin para " + tnsnamesDir);
			System.setProperty("oracle.net.tns_admin", tnsnamesDir);
		} else {
			logger.debug("Não foi possível determinar a variável de ambiente TNS_ADMIN / oracle.net.tns_admin");
		}
	}

	public String getDriverClass() {
		Assert.notNull(driverClass, "DriverClass must not be null");
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	/**
	 * A non-empty configured directory wins outright. Otherwise the TNS_ADMIN variable is used,
	 * then the first fixed path whose file can be opened. If nothing matches, an empty string is
	 * returned.
	 */
	public String getDirectoryTnsnames() {
		if (ValidatorUtils.empty(directoryTnsnames)) {
			String sysTns = System.getenv("TNS_ADMIN");
			if (sysTns != null) {
				logger.debug("TNS_ADMIN encontrada no sistema. Utilizando tnsnames.ora em " + sysTns);
				return sysTns;
			}

			else if (arquivoExiste(TNS_ADMIN_INSTANT_CLIENT)) {
				logger.debug("TNS_ADMIN não pode ser detectado no sistema. Utilizando tnsnames.ora em "
						+ TNS_ADMIN_INSTANT_CLIENT);
				// The file's parent folder is returned, e.g. C:\instantClient for the first path.
				String tnsFolder = new File(TNS_ADMIN_INSTANT_CLIENT).getParent();
				// setx writes the variable only for processes started later. This JVM's
				// environment stays the same, so later calls run the file checks again.
				adicionarVariavelAmbienteSys("TNS_ADMIN", tnsFolder);
				return tnsFolder;
			} else if (arquivoExiste(TNS_ADMIN_INSTANT_CLIENT_2)) {
				logger.debug("TNS_ADMIN não pode ser detectado no sistema. Utilizando tnsnames.ora em "
						+ TNS_ADMIN_INSTANT_CLIENT_2);
				String tnsFolder = new File(TNS_ADMIN_INSTANT_CLIENT_2).getParent();
				adicionarVariavelAmbienteSys("TNS_ADMIN", tnsFolder);
				return tnsFolder;
			} else if (arquivoExiste(TNS_ADMIN_ORACLE_NETWORK)) {
				logger.debug("TNS_ADMIN não pode ser detectado no sistema. Utilizando tnsnames.ora em "
						+ TNS_ADMIN_ORACLE_NETWORK);
				String tnsFolder = new File(TNS_ADMIN_ORACLE_NETWORK).getParent();
				adicionarVariavelAmbienteSys("TNS_ADMIN", tnsFolder);
				return tnsFolder;
			}

			logger.info(
					"Não foi possível determinar em qual pasta está o tnsnames.ora. Crie a variável de ambiente TNS_ADMIN apontando esta pasta.");
			return "";

		}

		return directoryTnsnames;
	}

	/**
	 * Runs setx and blocks until it exits, logging the exit code. Any exception, such as setx
	 * being absent, is only logged at debug.
	 */
	private void adicionarVariavelAmbienteSys(String variableName, String tnsFolder) {
		try {
			String command = "setx TNS_ADMIN \"" + tnsFolder + "\"";
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			logger.debug(command + " retornou o código " + process.waitFor());
		} catch (Exception e) {
			logger.debug("Não foi possível setar a variável de ambiente " + variableName + " : "
					+ e.getLocalizedMessage());
		}

	}

	/**
	 * Checks existence by opening the file for reading and closing it at once. A directory or an
	 * unreadable file therefore counts as absent.
	 */
	public boolean arquivoExiste(String filePath) {
		if (filePath == null) {
			return false;
		}
		try {
			FileInputStream stream = FileUtils.openInputStream(new File(filePath));
			stream.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void setDirectoryTnsnames(String directoryTnsnames) {
		this.directoryTnsnames = directoryTnsnames;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	/**
	 * Builds the pool on the first call and returns the same instance until changeDataConnection
	 * or close clears it. An unset username or password makes the getters throw before any pool is
	 * created.
	 */
	@Override
	public HikariDataSource getDataSource() {
		if (ValidatorUtils.isNull(dataSourceHikari)) {
			HikariConfig config = new HikariConfig();

			// without an explicit JDBC URL, builds one from the TNS alias
			config.setJdbcUrl(ValidatorUtils.empty(getJdbcUrl())
					? ((isUtilizaOci() ? OCI_CONECTION : THIN_CONECTION) + getAlies()) : getJdbcUrl());
			config.setUsername(getUsername());
			config.setPassword(getPassword());
			// Runs on every new connection. It sets "." as the decimal separator and a space as
			// the group separator, and tags the session module as DocFiscal[versaoemissor], which
			// gives DocFiscal[null] when no version is set.
			config.setConnectionInitSql("begin EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_NUMERIC_CHARACTERS=''. ''';"
					+ "dbms_application_info.set_module('DocFiscal[" + versaoemissor + "]', 'DocFiscal');"
					+ "end;");
			config.setConnectionTestQuery("select 1 from dual");
			// Connection timeout is 10000 ms and idle timeout is 30000 ms, with at least 5 idle
			// connections kept.
			config.setConnectionTimeout(10000);
			config.setMinimumIdle(5);
			config.setIdleTimeout(30000);
			dataSourceHikari = new HikariDataSource(config);
			dataSourceHikari.setDriverClassName(OracleDataSource.class.getName());
		}
		return dataSourceHikari;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getVersaoemissor() {
		return versaoemissor;
	}

	public void setVersaoemissor(String versaoemissor) {
		this.versaoemissor = versaoemissor;
	}

}
