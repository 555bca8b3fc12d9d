/*
 * Maps a row's CODPERFIL and DESCRICAO columns into a LicencaPerfil through its two-argument
 * constructor. newInstance gives an empty one.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.LicencaPerfil;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicencaPerfilMapper implements Mapper<LicencaPerfil> {

	private static final Logger LOGGER = LoggerFactory.getLogger(LicencaPerfilMapper.class);

	private static final String CODIGO = "CODPERFIL";
	private static final String DESCRICAO = "DESCRICAO";
	
	@Override
	public LicencaPerfil map(ResultSet rs) {
		try {
			return new LicencaPerfil(
					rs.getInt(CODIGO),
					rs.getString(DESCRICAO)
					);
		} catch (Exception e) {
			// A failed read logs the message and returns null. A NULL CODPERFIL does not fail but
			// becomes 0.
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public LicencaPerfil newInstance() {
		return new LicencaPerfil();
	}

}
