/*
 * Reads one ResultSet row into an AutUsuario, with codcli, codperfil and quantidade read as ints
 * and tipobd and dtexpiracao read as strings.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.AutUsuario;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

public class AutUsuarioMapper implements Mapper<AutUsuario> {

	public static final String CODCLI = "codcli";
	public static final String CODPERFIL = "codperfil";
	public static final String TIPOBD = "tipobd";
	public static final String QUANTIDADE = "quantidade";
	public static final String DTEXPIRACAO = "dtexpiracao";
	
	@Override
	public AutUsuario map(ResultSet rs) {
		
		try {
            // A NULL quantidade maps to 0 through getInt, and dtexpiracao stays as database text.
            // Errors print a stack trace and return null.
            return new AutUsuario(
            		rs.getInt(CODCLI),
            		rs.getInt(CODPERFIL),
            		rs.getString(TIPOBD),
            		rs.getInt(QUANTIDADE),
            		rs.getString(DTEXPIRACAO)
            		);
            
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public AutUsuario newInstance() {
		return null;
	}
	
}
