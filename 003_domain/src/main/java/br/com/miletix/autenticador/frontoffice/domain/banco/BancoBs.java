/*
 * Keeps Oracle connection settings (Banco records) in the config database, registers one named
 * datasource per record in the dynamic registry, and tracks in memory which DataBaseType values
 * currently have one. salvar first deletes each given record, then registers, tracks and upserts
 * them. configurarBancoDeDados saves one valid record and then re-registers every stored record.
 * atualizarBancoDeDados rewrites the stored prod record only when it differs. Every query method
 * first points DataBaseProxyRouter at config, because that routing is shared state that other code
 * may have changed. testarConexao builds a JDBC URL, pings it and checks that the schema holds the
 * expected tables.
 */
package br.com.miletix.autenticador.frontoffice.domain.banco;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.Models;
import br.com.miletix.autenticador.framework.exception.BackofficeException;
import br.com.miletix.autenticador.framework.util.JdbcUtils;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;
import br.com.miletix.autenticador.frontoffice.framework.jdbc.DataSourceDynamicRegistry;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;
import br.com.miletix.autenticador.frontoffice.shared.model.BancoTipoServico;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BancoBs extends BusinessService implements BancoRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(BancoBs.class);

	/**
	 * Tables that must exist in user_tables for a schema to pass; each name is uppercased before
	 * the query because Oracle stores unquoted table names in uppercase.
	 */
	private static final String[] TABELAS_WINTHOR = { "pcempr" };

	@Autowired
	private DataSourceDynamicRegistry registry;

	@Autowired
	private ConfiguracaoRepository confRepository;

	/**
	 * Live list of types with a registered datasource, returned as is by listarDataBaseTypes, so
	 * callers see later additions and removals.
	 */
	private final List<DataBaseType> dataBaseTypes = new ArrayList<>(0);

	/**
	 * Adds only when absent, so registering the same type twice still leaves one entry.
	 */
	private void popularDataBaseTypes(Banco banco) {
		DataBaseType tipo = DataBaseType.getDataBaseType(banco.getTipo());
		if (!dataBaseTypes.contains(tipo))
			dataBaseTypes.add(tipo);
	}

	/**
	 * Removes the type derived from the record's tipo; a type that is not listed is ignored.
	 */
	private void removerDataBaseTypes(Banco banco) {
		DataBaseType tipo = DataBaseType.getDataBaseType(banco.getTipo());
		if (dataBaseTypes.contains(tipo))
			dataBaseTypes.remove(tipo);
	}

	/**
	 * Injeta o dataSource do banco na aplicação
	 * 
	 * @param banco
	 *            dados do banco
	 */
	private void injetarBeanSpring(Banco banco) {
		// Any failure becomes an AutenticadorException, which stops the loop in salvar before that
		// record is persisted.
		try {
			final String jdbcUrl = montarUrlConexao(banco);
			registry.registerDataSourceHolder(nomeBeanDataSource(banco), jdbcUrl, banco.getUsuario(), banco.getSenha());
		} catch (Exception e) {
			LOGGER.error("Erro ao registrar as configurações de conexão com o banco.", e);
			throw new AutenticadorException(e);
		}
	}

	private void removerBeanSpring(Banco banco) {
		registry.removeDataSource(nomeBeanDataSource(banco));
	}

	/**
	 * Gives the registry key used by both register and remove, so the two always match: "TESTII"
	 * in any case maps to the testII constant name, and any other tipo is lowercased, e.g. "PROD"
	 * becomes "prod".
	 */
	private String nomeBeanDataSource(Banco banco) {
		if (banco.getTipo().equalsIgnoreCase("TESTII")) {
			return DataBaseType.testII.name();
		}
		return banco.getTipo().toLowerCase();
	}

	@Override
	public boolean salvar(List<Banco> bancos) {
		// Every given record is deleted first, which drops its datasource and type. Then, if the
		// list is not empty, each record is registered, tracked and upserted. An empty list
		// deletes nothing and returns false; any exception, including one from a null list, is
		// rethrown as AutenticadorException.
		try {
			// Excluir
			bancos.forEach(banco -> excluir(banco));
			// Salvar
			if (ValidatorUtils.notEmpty(bancos)) {
				for (Banco banco : bancos) {
					// Registration runs before persisting, so a record whose URL cannot be
					// registered is never written.
					injetarBeanSpring(banco);
					popularDataBaseTypes(banco);
					inserir(banco);
				}
				return true;
			}
			LOGGER.debug("Autenticador -> Não foi possível salvar as configurações do banco, lista de bancos vazia.");
		} catch (Exception e) {
			LOGGER.error("Erro ao salvar as configurações do banco.", e);
			throw new AutenticadorException(e);
		}
		return false;
	}

	@Override
	public Banco consultar(String tipo) {
		// Routes to the config database, then reads the single row whose dbtype equals tipo.
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		Map<String, Object> params = Collections.singletonMap("dbtype", tipo);
		return query("consultar-banco-por-tipo.sql", params, BancoMapper.criar());
	}

	private void inserir(Banco banco) {
		try {
			// Upsert keyed by dbtype: consultar decides between the insert and the update script.
			// utilizaoci is stored as "S" or "N", matching what BancoMapper reads back.
			DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
			Map<String, Object> model = Models.newModel();
			String tipo = banco.getTipo();
			model.put("dbtype", tipo);
			model.put("host", banco.getHost());
			model.put("porta", banco.getPorta());
			model.put("servico", banco.getServico());
			model.put("username", banco.getUsuario());
			model.put("password", banco.getSenha());
			model.put("identificacaoConexao", banco.getIdentificacaoConexao());
			// parseTipoBanco may also write the derived tipoServico back into the record.
			model.put("tipo_servico", parseTipoBanco(banco).name());
			model.put("utilizaoci", banco.getUtilzaOci() ? "S" : "N");
			Banco consultarBanco = consultar(tipo);
			if (consultarBanco == null) {
				execute("inserir-banco.sql", model);
			} else {
				execute("alterar-banco.sql", model);
			}
		} catch (BackofficeException e) {
			LOGGER.error("A configuração do banco não pôde ser persistida em armazenamento local.", e);
			throw new AutenticadorException(e);
		} catch (Exception e) {
			LOGGER.error("A configuração do banco não pôde ser persistida em armazenamento local.", e);
			throw new AutenticadorException(e);
		}
	}

	/**
	 * Validar o tipo de banco.
	 * 
	 * @param banco
	 */
	private BancoTipoServico parseTipoBanco(Banco banco) {
		// When no tipoServico is set, TNS is chosen if identificacaoConexao is non-blank,
		// otherwise SERVICE_NAME. This is the same rule BancoMapper uses for rows without a stored
		// value.
		if (banco.getTipoServico() == null) {
			banco.setTipoServico(StringUtils.isNotBlank(banco.getIdentificacaoConexao()) ? BancoTipoServico.TNS
					: BancoTipoServico.SERVICE_NAME);
		}
		return banco.getTipoServico();
	}

	@Override
	public boolean testarConexao(Banco banco) {
		// Any Exception or LinkageError (for example a native library that cannot be linked)
		// yields false instead of propagating. The connection is closed in every case.
		Connection conn = null;
		try {
			verificarConexaoOCI(banco);
			final String jdbcUrl = montarUrlConexao(banco);
			LOGGER.debug("Tentando conectar no banco de dados de {{}}.", banco.getTipo());
			LOGGER.debug("URL: " + jdbcUrl);
			LOGGER.debug("Usuário do banco de dados: " + banco.getUsuario());
			conn = JdbcUtils.jdbcPing(jdbcUrl, banco.getUsuario(), banco.getSenha());
			LOGGER.debug("Teste de conexão -> Validando domínio do winthor.");
			return validarTabelasWinthor(conn);
		} catch (LinkageError le) {
			LOGGER.error("Erro:{}", le);
			return false;
		} catch (Exception e) {
			LOGGER.error("Erro ao testar a conexão com o banco de dados.", e);
			return false;
		} finally {
			JdbcUtils.closeQuietly(conn);
		}
	}

	private String montarUrlConexao(Banco banco) {
		String jdbcUrl = "";
		if (ValidatorUtils.notNull(banco)) {
			if ((ValidatorUtils.notNull(banco.getIdentificacaoConexao())
					&& ValidatorUtils.notEmpty(banco.getIdentificacaoConexao().trim()))
					|| banco.getUtilzaOci()) {
				if (!BancoTipoServico.OCI.equals(banco.getTipoServico()) && !banco.getUtilzaOci())
					jdbcUrl = String.format("jdbc:oracle:thin:@%s", banco.getIdentificacaoConexao());
				else {
					if (banco.getUtilzaOci()) 
						jdbcUrl = String.format("jdbc:oracle:oci:@%s", banco.getServico());
					else 
						jdbcUrl = String.format("jdbc:oracle:oci:@%s", banco.getIdentificacaoConexao());
				}
			} else {
				if (BancoTipoServico.SERVICE_NAME.equals(banco.getTipoServico()))
					jdbcUrl = String.format("jdbc:oracle:thin:@%s:%s/%s", banco.getHost(),
							new Integer(banco.getPorta()).toString(), banco.getServico());
				else
					jdbcUrl = String.format("jdbc:oracle:thin:@%s:%s:%s", banco.getHost(),
							new Integer(banco.getPorta()).toString(), banco.getServico());
			}
			LOGGER.debug("Montar URL Conexão -> URL:{}.", jdbcUrl);
		} else {
			LOGGER.debug(
					"Montar URL Conexão -> Configuração de banco de dados informada inválida, verifique a configuração de banco de dados.");
		}
		return jdbcUrl;
	}

	/**
	 * Validar Schema do Banco
	 * 
	 * @param conn
	 * @return boolean
	 */
	private boolean validarTabelasWinthor(Connection conn) {
		// Returns false for a null connection and stops at the first missing table. A SQL error
		// raises an AutenticadorException, which testarConexao turns into false.
		boolean retorno = false;
		if (ValidatorUtils.notNull(conn)) {
			for (String nomeTabela : TABELAS_WINTHOR) {
				String strSql = String.format("SELECT * FROM user_tables WHERE table_name = '%s' ", nomeTabela.toUpperCase());
				retorno = executarScript(conn, strSql);
				if (!retorno) {
					LOGGER.warn("Validação de Schema > Schema do WinThor inválido");
					break;
				}
			}
			LOGGER.debug("Validação de Schema > - O Schema do WinThor é válido");
			return retorno;
		}
		return retorno;
	}

	/**
	 * Executar Script
	 * 
	 * @param con
	 * @param strDDL
	 */
	private boolean executarScript(Connection con, String strDDL) {
		// True when the query returns at least one row; the result set is closed before the
		// statement.
		boolean retorno = false;
		Statement stm = null;
		ResultSet rs = null;
		try {
			stm = con.createStatement();
			rs = stm.executeQuery(strDDL);
			retorno = rs.next();
		} catch (SQLException e) {
			LOGGER.error("Validação de Schema > Erro a executar o script:{}. Veja os detalhes:", strDDL, e);
			throw new AutenticadorException(e);
		} finally {
			JdbcUtils.closeQuietly(rs);
			JdbcUtils.closeQuietly(stm);
		}
		return retorno;
	}

	@Override
	public void configurarBancoDeDados(Banco banco) {
		LOGGER.debug("Autenticador -> Configurando conexão com o banco de dados.");
		if (isBancoValido(banco)) {
			salvar(Arrays.asList(banco));
		} else {
			LOGGER.debug("Autenticador -> Erro ao configurar conexão com o banco de dados. Dados do banco: {}", banco);
		}
		listarBancos().forEach(b -> {
			injetarBeanSpring(b);
			popularDataBaseTypes(b);
		});
	}

	@Override
	public void atualizarBancoDeDados(Banco banco) {
		atualizarBancoDeDadosProducao(banco, Boolean.TRUE);
	}

	/**
	 * Acts only on a valid record whose tipo is "prod" in any case. If no prod record is stored
	 * yet, ifPresent does nothing, so this path updates prod but never creates it. inject decides
	 * whether the datasource is re-registered after the write.
	 */
	private void atualizarBancoDeDadosProducao(Banco banco, boolean inject) {
		if (isBancoValido(banco) && DataBaseType.prod.name().equalsIgnoreCase(banco.getTipo())) {
			LOGGER.debug("Autenticador -> Atualizando conexão com o banco de dados.");
			listarBancos().stream().filter(b -> b.getTipo().equalsIgnoreCase(DataBaseType.prod.name())).findFirst()
					.ifPresent(prod -> {
						if (!isBancoEquals(banco, prod)) {
							inserir(banco);
							if (inject) {
								injetarBeanSpring(banco);
								popularDataBaseTypes(banco);
							}
						}
					});
		} else {
			LOGGER.debug("Autenticador -> Não foi possível atualizar conexão com o banco de dados.");
			LOGGER.debug("Autenticador -> Dados do banco:{}.", banco);
		}
	}

	@Override
	public boolean validarConexaoBancoProd() {
		try {
			List<Banco> lista = listarBancos();
			if (lista != null && lista.size() > 0) {
				Optional<Banco> banco = lista.stream()
						.filter(item -> item != null && DataBaseType.prod.name().equalsIgnoreCase(item.getTipo()))
						.findFirst();
				if (banco.isPresent()) {
					return testarConexao(banco.get());
				}
				LOGGER.error("Banco de dados de produção não configurado!");
				return false;
			}
		} catch (Exception e) {
			LOGGER.error("Ocorreu um problema ao validar o dados de conexão com o banco de dados. Detalhes ", e);
			throw new AutenticadorException(e);
		}
		return false;
	}

	@Override
	public List<Banco> listarBancos() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		List<Banco> list = list("listar-bancos.sql", BancoMapper.criar());
		return list;
	}

	@Override
	public boolean existeConfiguracaoBancoDeDados() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		List<Banco> lista = list("listar-bancos.sql", BancoMapper.criar());
		// Matches the type name ignoring case, like the equalsIgnoreCase filters
		// above.
		return !lista.isEmpty() && lista.stream()
				.filter(b -> b != null && DataBaseType.prod.name().equalsIgnoreCase(b.getTipo())).findFirst().isPresent();
	}

	@Override
	public List<DataBaseType> listarDataBaseTypes() {
		return dataBaseTypes;
	}

	@Override
	public Boolean excluir(Banco banco) {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		Map<String, Object> model = Models.newModel();
		model.put("dbtype", banco.getTipo());
		if (execute("deletar-banco-por-tipo.sql", model)) {
			removerBeanSpring(banco);
			removerDataBaseTypes(banco);
		}
		if (banco.getTipo().equals("PROD")) {
			confRepository.setAplicacaoDisponivel(false);
		}

		return true;
	}

	/**
	 * Needs a non-null user and either a host or a connection identifier; the password is not
	 * checked.
	 */
	private boolean isBancoValido(Banco banco) {
		return ValidatorUtils.notNull(banco) && ValidatorUtils.notNull(banco.getUsuario())
				&& (ValidatorUtils.notNull(banco.getHost()) || ValidatorUtils.notNull(banco.getIdentificacaoConexao()));
	}

	/**
	 * Both records must be valid. Connection fields, type, user and password are all compared, so
	 * a changed password alone counts as a difference and causes a rewrite.
	 */
	private boolean isBancoEquals(Banco banco, Banco outro) {
		return isBancoValido(banco) && isBancoValido(outro) && pairEquals(banco.getHost(), outro.getHost())
				&& pairEquals(banco.getIdentificacaoConexao(), outro.getIdentificacaoConexao())
				&& pairEquals(banco.getPorta(), outro.getPorta()) && pairEquals(banco.getServico(), outro.getServico())
				&& pairEquals(banco.getTipoServico(), outro.getTipoServico()) && banco.getTipo().equals(outro.getTipo())
				&& banco.getUsuario().equals(outro.getUsuario()) && banco.getSenha().equals(outro.getSenha());
	}

	/**
	 * Null-aware equality: two nulls are equal, and null against a non-null value is not.
	 */
	private boolean pairEquals(Object primeiro, Object segundo) {
		return primeiro == null ? primeiro == segundo : primeiro.equals(segundo);
	}

	/**
	 * Existence is tested by opening the file for reading; a directory or an unreadable file gives
	 * false, as does a blank path.
	 */
	public boolean arquivoExiste(String filePath) {
		if (StringUtils.isBlank(filePath)) {
			return false;
		}
		File arquivo = new File(filePath);
		try (FileInputStream stream = FileUtils.openInputStream(arquivo)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Registering the driver can fail without stopping the check; the failure is only logged. For
	 * OCI, TNS_ADMIN must be set and ocijdbc12.dll must be in that folder or in bin two levels up.
	 * For example, C:\oracle\network\admin is checked first, then C:\oracle\bin\ocijdbc12.dll. The
	 * resulting IllegalArgumentException makes testarConexao return false.
	 */
	private void verificarConexaoOCI(Banco banco) throws IllegalArgumentException {
		LOGGER.info("Registrando driver oracle");
		try {
			registerOracleIfFailed();
		} catch (SQLException e) {
			LOGGER.error("Erro ao registrar driver oracle {}", e.getMessage());
		}
		if (BancoTipoServico.OCI.equals(banco.getTipoServico()) || banco.getUtilzaOci()) {
			String tnsAdmin = System.getenv("TNS_ADMIN");
			if (StringUtils.isBlank(tnsAdmin)) {
				throw new IllegalArgumentException("Variável de ambiente TNS_ADMIN não definida no sistema.");
			}
			LOGGER.info("Localizada variável TNS_ADMIN: {}", tnsAdmin);
			File arquivoOci = new File(tnsAdmin);
			LOGGER.info("Raiz TNS: " + arquivoOci.getPath());
			String finalPathBin = arquivoOci.getParentFile().getParentFile() + "\\bin\\ocijdbc12.dll";
			String finalPath = arquivoOci + "\\ocijdbc12.dll";

			if (!arquivoExiste(finalPath)) {
				if (!arquivoExiste(finalPathBin)) {
					LOGGER.error("Arquivo OCI não enontrados nas pastas: {} \n {}", finalPath, finalPathBin);
					throw new IllegalArgumentException(
							"Informado uso do OCI porém a versão do Oracle Client não é compatível.");
				}
			}
		}
	}

	/**
	 * Stops at the first registered driver whose class name contains "oracle" ignoring case. A new
	 * OracleDriver is registered only when none matches, including when no drivers are registered
	 * at all.
	 */
	private void registerOracleIfFailed() throws SQLException {
		boolean containsOracle = false;
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		while (drivers.hasMoreElements()) {
			Driver driver = drivers.nextElement();
			LOGGER.debug("Found driver: {}", driver.getClass().toString());
			containsOracle = StringUtils.containsIgnoreCase(driver.getClass().toString(), "oracle");
			if (containsOracle) {
				break;
			}
		}
		if (!containsOracle) {
			DriverManager.registerDriver(new OracleDriver());
		}
	}

}
