package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

/**
 * Builds an AplicativoDll from the current result row. Column labels are the constants below.
 */
public class AplicativoDllMapper implements Mapper<AplicativoDll> {

	private static final String CODCLI = "codcli";
	private static final String IDORACLE = "idoracle";
	private static final String DLL = "dll";
	private static final String DESCRICAO = "descricao";
	private static final String HASH = "hash";
	private static final String DATA = "data";
	private static final String BIN = "binario";
	private static final String HASHBIN = "HASHBIN";
	private static final String CHECKSUM = "checksum";
	private static final String STATUS = "status";

	public static final AplicativoDllMapper criar() {
		return new AplicativoDllMapper();
	}

	@Override
	public AplicativoDll map(ResultSet rs) {
		try {
			// Any read error is passed to the caller as an unchecked exception, so no empty
			// record is built from a failed read.
			final AplicativoDll app = new AplicativoDll(rs.getInt(CODCLI), rs.getString(IDORACLE), rs.getString(DLL), rs.getString(DESCRICAO), rs.getString(HASH));
			app.setData(rs.getDate(DATA));
			app.setBinario(rs.getBytes(BIN));
			app.setHashbin(rs.getString(HASHBIN));
			app.setChecksum(rs.getString(CHECKSUM));
			// JDBC getBoolean returns false for a SQL NULL.
			app.setStatus(rs.getBoolean(STATUS));
			return app;
		} catch (Exception e) {
			throw new IllegalStateException("Could not read AplicativoDll from result row", e);
		}
	}

	@Override
	public AplicativoDll newInstance() {
		return new AplicativoDll();
	}
}
