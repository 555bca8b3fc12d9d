/*
 * Maps a ResultSet row to a Cliente from the codigo_cliente and id_db_oracle columns. newInstance
 * supplies an empty Cliente.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClienteMapper implements Mapper<Cliente> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClienteMapper.class);
	
	private static final String CODIGO_CLIENTE = "codigo_cliente";
	/**
	 * The query must expose a column named id_db_oracle. Otherwise the read throws, the message is
	 * logged, and map returns null.
	 */
	private static final String ID_BANCO_CLIENTE = "id_db_oracle";
	
	@Override
	public Cliente map(ResultSet rs) {
		try {
            return new Cliente(
            		rs.getInt(CODIGO_CLIENTE),
            		rs.getString(ID_BANCO_CLIENTE)
            		);
            
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public Cliente newInstance() {
		return new Cliente();
	}

}
