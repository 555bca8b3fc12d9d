package br.com.miletix.autenticador.framework.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Plain JDBC helpers for connections opened outside the Spring data sources.
 */
public final class JdbcUtils {

	private JdbcUtils() {
	}

	/**
	 * Opens a new connection with the driver that accepts the URL. The caller owns it and must
	 * close it.
	 */
	public static Connection jdbcPing(String url, String usuario, String senha) throws SQLException {
		return DriverManager.getConnection(url, usuario, senha);
	}

	public static void closeQuietly(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException | RuntimeException e) {
				// ignorado
			}
		}
	}

	public static void closeQuietly(Statement stm) {
		if (stm != null) {
			try {
				stm.close();
			} catch (SQLException | RuntimeException e) {
				// ignorado
			}
		}
	}

	public static void closeQuietly(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException | RuntimeException e) {
				// ignorado
			}
		}
	}
}
