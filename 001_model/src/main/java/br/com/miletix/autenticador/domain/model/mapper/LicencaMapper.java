/*
 * Converts the current ResultSet row into a Licenca through its eight-argument constructor,
 * reading upper-case column names. newInstance returns an empty Licenca.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.Licenca;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicencaMapper implements Mapper<Licenca> {

	private static final Logger LOGGER = LoggerFactory.getLogger(LicencaMapper.class);
	
	private static final String ID = "LICENCAID";
	private static final String VERSAO = "VERSAO";
	private static final String EMAIL_RESPONSAVEL = "EMAILRESPONSAVEL";
	private static final String STATUS = "STATUS";
	private static final String MODELO_VERSAO = "MODELOVERSAO";
	private static final String VERSAO_WINTHOR = "VERSAOWINTHOR";
	private static final String VERSAO_PATCH = "VERSAOPATCH";
	private static final String MODELO = "MODELO";

	@Override
	public Licenca map(ResultSet rs) {
		try {
			// Arguments follow the constructor's order, with EMAIL_RESPONSAVEL second and VERSAO
			// third, not the constant order. Six of them are ints, and a NULL column among those
			// yields 0.
			return new Licenca(
					rs.getString(ID),
					rs.getString(EMAIL_RESPONSAVEL),
					rs.getInt(VERSAO),
					rs.getInt(STATUS),
					rs.getInt(MODELO_VERSAO),
					rs.getInt(VERSAO_WINTHOR),
					rs.getInt(VERSAO_PATCH),
					rs.getInt(MODELO));
		} catch (Exception e) {
			// On failure only the message is logged and null is returned.
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public Licenca newInstance() {
		return new Licenca();
	}

}
