/*
 * Wraps one JDBC connection to an Oracle database, and every operation runs on it through
 * obterConexao. That method opens the connection lazily the first time and returns the same object
 * afterwards. Service records live in the PCFWRepositorio table, keyed by service name and
 * version: obterBlocoServico reads one, gravarServico replaces one by deleting and then inserting,
 * and deletarServico removes it. Each method closes its own statement or call but never the
 * connection, which stays shared for the life of the object. Failures are logged with the SQL and
 * rethrown, except in two constructors, which only log.
 */
package br.com.miletix.fw.core.jdbc;

import br.com.miletix.fw.core.Servico;
import br.com.miletix.fw.core.utils.FwCoreException;
import br.com.miletix.fw.core.utils.FwUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dao {
	private static final Logger logger = LoggerFactory.getLogger(Dao.class);
	/**
	 * Shared by all methods; while it is null, obterConexao() opens a new connection.
	 */
	private Connection connection = null;

	/**
	 * A failure here is only logged; if no connection was assigned, the next obterConexao() call
	 * tries again.
	 */
	public Dao() {
		try {
			this.connection = obterConexao();
		} catch (ClassNotFoundException | SQLException e) {
			logger.error("Erro ao conectar no banco de dados:", e);
		}
	}

	public Dao(DataSource dataSource) {
		try {
			this.connection = dataSource.getConnection();
		} catch (SQLException e) {
			logger.error("Erro ao conectar no banco de dados:", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the given connection as is, so the alter session command that the other paths run is
	 * not issued here.
	 */
	public Dao(Connection connection) {
		try {
			this.connection = connection;
		} catch (Exception e) {
			logger.error("Erro ao conectar no banco de dados:", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * hostPortaSid is appended after the thin-driver prefix, so it must be in host:port:sid form;
	 * errors are only logged.
	 */
	public Dao(String hostPortaSid, String usuario, String senha) {
		try {
			this.connection = obterConexao(hostPortaSid, usuario, senha);
		} catch (Exception e) {
			logger.error("Erro ao conectar no banco de dados:", e);
		}
	}

	/**
	 * Returns the existing connection if there is one. Otherwise it starts from built-in defaults
	 * and, when an InfoConexao.xml file sits in the class root, takes the host, user and password
	 * from that file instead.
	 */
	public Connection obterConexao() throws ClassNotFoundException, SQLException {
		if (connection == null) {
			String host = "dbhost.example:1521:local";
			String usuario = "FWPCHM";
			String senha = "SENHA_PLACEHOLDER";

			String caminhoLocal;
			try {
				caminhoLocal = FwUtils.obterPathClassRaiz(getClass()) + "/InfoConexao.xml";
			} catch (URISyntaxException e1) {
				caminhoLocal = "";
			}

			File arquivoConexao = new File(caminhoLocal);
			if (arquivoConexao.exists()) {
				// Any error while reading or parsing the file is ignored, and the built-in values
				// stay in use.
				try {
					String xml = FileUtils.readFileToString(arquivoConexao, "UTF-8");
					InfoConexao conexao = FwUtils.xmlToInfoConexao(xml);
					host = conexao.getHost();
					usuario = conexao.getUsername();
					senha = conexao.getSenha();
				} catch (Exception e) {
				}
			}
			connection = obterConexao(host, usuario, senha);
		}
		return connection;
	}

	/**
	 * Always opens a new connection and stores it in the shared field, so later calls use it.
	 */
	public Connection obterConexao(String host, String usuario, String senha)
			throws ClassNotFoundException, SQLException {
		logger.debug("Conectando no banco de dados");
		logger.debug("Conexao: '{}' Usuário: '{}'", host, usuario);
		// Loads the Oracle driver class by name; a ClassNotFoundException here means the driver is
		// not on the classpath.
		Class.forName("oracle.jdbc.driver.OracleDriver");
		String stringConexao = "jdbc:oracle:thin:@" + host;
		// The field must be set before executarComando runs. That method calls obterConexao(),
		// which returns the field when it is non-null and would otherwise open another connection
		// with the default settings.
		connection = DriverManager.getConnection(stringConexao, usuario, senha);
		// Sets binary sort order for the session of every connection opened here.
		executarComando("alter session set NLS_SORT = BINARY");
		return connection;
	}

	/**
	 * Runs one statement on the shared connection and returns Statement.execute's flag: true when
	 * the first result is a result set, false for an update count or no result.
	 */
	public boolean executarComando(String comandoSql) throws SQLException, ClassNotFoundException {
		Connection conn = null;
		Statement stmt = null;
		// Removes carriage returns and tabs but keeps newlines, so a CRLF line ending becomes a
		// single LF.
		comandoSql = comandoSql.replaceAll("(\\r|\\t)", "");
		boolean resultado = false;
		try {
			conn = obterConexao();
			stmt = conn.createStatement();
			resultado = stmt.execute(comandoSql);
		} catch (Exception ex) {
			logger.error("Erro no script: {}", comandoSql);
			throw ex;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		return resultado;
	}

	/**
	 * Obtém o Serviço determinado pelo nome e pela versão.
	 * 
	 * @param nome Nome do Serviço
	 * @param versao Versão do Serviço
	 * @return Serviço encontrado, ou null se não existir
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public Servico obterBlocoServico(String nome, String versao) throws SQLException, IOException, ClassNotFoundException {
		Connection conexao = null;
		PreparedStatement pstmt = null;
		Servico servico = null;
		final String sql = "select * from pcfwrepositorio e "
				.concat("where e.servico = ? ")
				.concat("and e.versao = ? ");
		try {
			conexao = obterConexao();
			pstmt = conexao.prepareStatement(sql);
			pstmt.setString(1, nome);
			pstmt.setString(2, versao);
			ResultSet rs = pstmt.executeQuery();

			// Only the first matching row is read; when no row matches, the method returns null.
			if (rs.next()) {
				servico = new Servico();
				servico.setNome(rs.getString("SERVICO"));
				servico.setVersao(rs.getString("VERSAO"));
				servico.setPatch(rs.getInt("PATCH"));
				// Any value other than exactly "S", including null, sets the flag to false.
				servico.setCriptografado("S".equals(rs.getString("CRIPTOGRAFADO")));
				servico.setScript(converterStreamToString(rs.getClob("SCRIPT")));
				servico.setDataInclusao(FwUtils.dataServicoToString(rs.getDate("DTINCLUSAO")));
				servico.setHash(rs.getString("ASSINATURA"));
			}
		} catch (Exception ex) {
			logger.error("Erro ao gerar hash Oracle: {}", sql);
			throw ex;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return servico;
	}

	/**
	 * A null CLOB becomes an empty string rather than null.
	 */
	private String converterStreamToString(Clob clob) throws SQLException, IOException {
		if (clob == null) {
			return "";
		}
		return IOUtils.toString(clob.getCharacterStream());
	}
	
	public boolean gravarServico(Servico servico) throws SQLException, ClassNotFoundException, FwCoreException {
		boolean resultado = false;
		Connection conexao = null;
		Clob clobscript = null;
		PreparedStatement pstmt = null;
		final String sql = "INSERT INTO PCFWRepositorio ".concat("(SERVICO,VERSAO,PATCH,CRIPTOGRAFADO,SCRIPT,DTINCLUSAO,ASSINATURA) ")
				.concat("VALUES(?,?,?,?,?,?,?)");
		try {
			conexao = obterConexao();
			// Removes any row with the same name and version first, so the insert replaces it
			// instead of adding a second copy.
			deletarServico(servico);
			pstmt = conexao.prepareStatement(sql);
			
			// The flag is stored as S or N, the same values obterBlocoServico reads back.
			String criptografado = servico.isCriptografado() ? "S" : "N";
			String assinatura = servico.getHash();

			pstmt.setString(1, servico.getNome());
			pstmt.setString(2, servico.getVersao());
			pstmt.setInt(3, servico.getPatch());
			pstmt.setString(4, criptografado);
			// The script is passed through a CLOB created on this connection; the finally block
			// frees it after closing the statement.
			clobscript = conexao.createClob();
			clobscript.setString(1, servico.getScript());
			pstmt.setClob(5, clobscript);
			// The stored inclusion date comes from parsing the service's date string into a
			// java.sql.Date.
			pstmt.setDate(6, new Date(FwUtils.parseDataServico(servico.getDataInclusao()).getTime()));
			pstmt.setString(7, assinatura);
			// Returns execute's flag, which is true only when a result set comes back.
			resultado = pstmt.execute();
		} catch (Exception ex) {
			logger.error("Erro ao gravar serviço no Oracle: {}", sql);
			logger.error("", ex);
			throw ex;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (clobscript != null) {
					clobscript.free();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultado;
	}

	public boolean deletarServico(Servico servico) throws SQLException, ClassNotFoundException {
		boolean sucesso = false;
		Connection conexao = null;
		PreparedStatement pstmt = null;
		final String sql = "DELETE from PCFWRepositorio where SERVICO = ? AND VERSAO = ?";
		try {
			conexao = obterConexao();
			pstmt = conexao.prepareStatement(sql);
			pstmt.setString(1, servico.getNome());
			pstmt.setString(2, servico.getVersao());
			sucesso = pstmt.execute();
		} catch (Exception ex) {
			logger.error("Erro ao gerar hash Oracle: {}", sql);
			throw ex;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return sucesso;
	}

	/**
	 * Runs a query and returns its open result set. On success the statement stays open with it,
	 * so the caller must close them. On failure the statement is closed here before the exception
	 * is rethrown.
	 */
	public ResultSet consultar(String scriptSelect) throws ClassNotFoundException, SQLException {
		PreparedStatement pstmt = obterConexao().prepareStatement(scriptSelect);
		try {
			ResultSet rs = pstmt.executeQuery();
			return rs;
		} catch (Exception ex) {
			logger.error("Erro ao consultar: {}", scriptSelect);
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	/**
	 * Obtém MD5 a partir de uma String
	 * 
	 * @param entrada String de entrada
	 * @return MD5
	 * @throws ClassNotFoundException
	 */
	public String gerarHashOracle(String entrada) throws ClassNotFoundException, SQLException {
		// Builds an anonymous PL/SQL block: its first placeholder takes the input as a CLOB, and
		// its second returns the hash.
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("DECLARE ");
		sbSql.append("  V_ENTRADA CLOB; ");
		sbSql.append("  V_RESULTADOHASH VARCHAR2(32); ");
		sbSql.append("BEGIN ");
		sbSql.append("  V_ENTRADA := EMPTY_CLOB(); ");
		sbSql.append("  V_ENTRADA := ?; ");
		sbSql.append(
				"  V_RESULTADOHASH := RAWTOHEX(DBMS_OBFUSCATION_TOOLKIT.MD5(INPUT => UTL_RAW.CAST_TO_RAW(NVL(V_ENTRADA, EMPTY_CLOB())))); ");
		sbSql.append("  ? := V_RESULTADOHASH; ");
		sbSql.append("END; ");

		CallableStatement call = null;
		Clob clob = null;
		Connection conexao = null;
		String hash = null;
		try {
			conexao = obterConexao();
			call = conexao.prepareCall(sbSql.toString());
			clob = conexao.createClob();
			// The input is written into a CLOB from position 1 and bound as the block's first
			// parameter.
			clob.setString(1, entrada);
			call.setClob(1, clob);
			// The second placeholder is registered as an OUT VARCHAR, so getString(2) can read the
			// hash after execute.
			call.registerOutParameter(2, Types.VARCHAR);
			call.execute();
			hash = call.getString(2);
		} catch (Exception ex) {
			logger.error("Erro ao gerar hash Oracle: {}", sbSql.toString());
			throw ex;
		} finally {
			try {
				if (call != null) {
					call.close();
				}
				if (clob != null) {
					clob.free();
				}
			} catch (Exception e) {
			}
		}
		return hash;
	}
	
	/**
	 * Obtém o tipo (java.sql.Types) do campo
	 * 
	 * @param nomeTabela Nome da tabela do campo
	 * @param campo nome do campo a ser pesquisado
	 * @return Tipo do campo (java.sql.Types)
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public int obterTipoCampo(String nomeTabela, String campo) throws ClassNotFoundException, SQLException {
		// Table and column names are formatted into the SQL text because placeholders carry only
		// values. The always-false where clause returns no rows, while the metadata still
		// describes the column.
		final String sql = String.format("select %s from %s where 1 = 0 ", campo, nomeTabela);
		Connection conexao = null;
		PreparedStatement pstmt = null;
		try {
			conexao = obterConexao();
			pstmt = conexao.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			// Returns the java.sql.Types code of the single selected column, for example
			// Types.VARCHAR for a varchar2 column.
			return rs.getMetaData().getColumnType(1);
		} catch (Exception ex) {
			logger.error("Erro ao obter o tipo do campo. {}.{}", nomeTabela, campo);
			throw ex;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
