/*
 * Maps a ResultSet row to an AutPerfil made of four int columns: codcli, codperfil, codmodulo and
 * codrotina.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.AutPerfil;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

public class AutPerfilMapper implements Mapper<AutPerfil> {

	private static final String CODCLI = "codcli";
	private static final String CODPERFIL = "codperfil";
	private static final String CODMODULO = "codmodulo";
	private static final String CODROTINA = "codrotina";
	
	@Override
	public AutPerfil map(ResultSet rs) {
		
		try {
            // Every field goes through getInt, so a NULL in any column becomes 0. A failed read
            // prints the stack trace and returns null.
            return new AutPerfil(
            		rs.getInt(CODCLI),
            		rs.getInt(CODPERFIL),
            		rs.getInt(CODMODULO),
            		rs.getInt(CODROTINA)
            		);
            
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public AutPerfil newInstance() {
		return null;
	}
	
}
