/*
 * Reads codcli and cnpj from the current ResultSet row into an AutCnpj. A NULL codcli becomes 0
 * through getInt.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.AutCnpj;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

public class AutCnpjMapper implements Mapper<AutCnpj> {

	public static final String CODCLI = "codcli";
	public static final String CNPJ = "cnpj";
	
	@Override
	public AutCnpj map(ResultSet rs) {

		try {
            return new AutCnpj(
            		rs.getInt(CODCLI),
            		rs.getString(CNPJ)
            		);
            
		} catch (Exception e) {
			// Failures go to standard error and reach the caller only as null.
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public AutCnpj newInstance() {
		return null;
	}
	
}
