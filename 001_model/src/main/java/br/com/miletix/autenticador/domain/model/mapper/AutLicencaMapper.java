/*
 * Copies one ResultSet row into an AutLicenca by reading fourteen columns. codcli, periodicidade
 * and tipoversao are read as ints, and the rest are read as plain strings, including the date-like
 * dtcnpj, dtexpiracao and dtexclusao. Any failed read prints the stack trace and makes map return
 * null.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.AutLicenca;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

public class AutLicencaMapper implements Mapper<AutLicenca> {

	/**
	 * The constants are public, so other classes can refer to these column names. Changing a value
	 * here changes every place that reads that constant.
	 */
	public static final String CODCLI = "codcli";
	public static final String IDBANCOPRODUCAO = "idbancoproducao";
	public static final String IDBANCOTESTE = "idbancoteste";
	public static final String IDBANCOTESTE2 = "idbancoteste2";
	public static final String DTCNPJ = "dtcnpj";
	public static final String PERIODICIDADE = "periodicidade";
	public static final String TIPOCLIENTE = "tipocliente";
	public static final String TIPOVERSAO = "tipoversao";
	public static final String RAZAOSOCIAL = "razaosocial";
	public static final String NOMEFANTASIA = "nomefantasia";
	public static final String CIDADE = "cidade";
	public static final String ESTADO = "estado";
	/**
	 * Dates are read with getString and are not parsed, so their text is whatever the database
	 * returns for the column.
	 */
	public static final String DTEXPIRACAO = "dtexpiracao";
	public static final String DTEXCLUSAO = "dtexclusao";

	@Override
	public AutLicenca map(ResultSet rs) {

		try {
            // A NULL in an int column becomes 0, so a missing periodicidade cannot be told apart
            // from an explicit 0.
            return new AutLicenca(
            		rs.getInt(CODCLI),
            		rs.getString(IDBANCOPRODUCAO),
            		rs.getString(IDBANCOTESTE),
            		rs.getString(IDBANCOTESTE2),
            		rs.getString(DTCNPJ),
            		rs.getInt(PERIODICIDADE),
            		rs.getString(TIPOCLIENTE),
            		rs.getInt(TIPOVERSAO),
            		rs.getString(RAZAOSOCIAL),
            		rs.getString(NOMEFANTASIA),
            		rs.getString(CIDADE),
            		rs.getString(ESTADO),
            		rs.getString(DTEXPIRACAO),
            		rs.getString(DTEXCLUSAO)
            		);
            
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public AutLicenca newInstance() {
		return null;
	}
	
}
