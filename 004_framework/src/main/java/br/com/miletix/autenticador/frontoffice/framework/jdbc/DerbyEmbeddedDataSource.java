package br.com.miletix.autenticador.frontoffice.framework.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/**
 * Datasource para o banco de dados Derby Embedded,
 * incluindo a passagem do parâmetro create=true quando necessário.
 */
public class DerbyEmbeddedDataSource extends SimpleDriverDataSource {

	private final Logger log = LoggerFactory.getLogger(DerbyEmbeddedDataSource.class);

	private Boolean forceCreate = true;

	public Boolean getForceCreate() {
		return forceCreate;
	}

	public void setForceCreate(Boolean forceCreate) {
		this.forceCreate = forceCreate;
	}

	/**
	 * While forceCreate is true, ";create=true" is appended so Derby creates the database on first
	 * connect. forceCreate must not be null here.
	 */
	@Override
	public String getUrl() {
		return super.getUrl() + (forceCreate ? ";create=true" : "");
	}

	/**
	 * Derby reports a successful shutdown by throwing SQLException, so reaching the catch is the
	 * normal outcome.
	 */
	public void shutdown() {
		try {
			DriverManager.getConnection(getUrl() + ";shutdown=true");
		} catch (final SQLException e) {
			// Exception é esperada ao encerrar o banco de dados no derby
			log.error("Conexão com o banco de dados encerrada.");
		}
	}
}
