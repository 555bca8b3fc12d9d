/*
 * Maps the current ResultSet row to an AutHash, built from codcli and five string columns read
 * under the private names below. A NULL string column arrives as a null field.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.AutHash;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

public class AutHashMapper implements Mapper<AutHash> {

	private static final String CODCLI = "codcli";
	private static final String AUTLICENCA = "autlicenca";
	private static final String AUTCNPJ = "autcnpj";
	private static final String AUTUSUARIO = "autusuario";
	private static final String AUTPERFIL = "autperfil";
	private static final String CODIGOHASH = "codigohash";

	@Override
	public AutHash map(ResultSet rs) {

		try {
            // Arguments follow the constant order. The five strings share one type, so swapping
            // two of them compiles but stores data in the wrong field.
            return new AutHash(
            		rs.getInt(CODCLI),
            		rs.getString(AUTLICENCA),
            		rs.getString(AUTCNPJ),
            		rs.getString(AUTUSUARIO),
            		rs.getString(AUTPERFIL),
            		rs.getString(CODIGOHASH)
            		);
            
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public AutHash newInstance() {
		return null;
	}
	
}
