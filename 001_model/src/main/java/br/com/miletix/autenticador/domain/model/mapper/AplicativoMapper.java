/*
 * Builds an Aplicativo from the current ResultSet row by reading nine columns, including the raw
 * bytes of the aplicativo column and a timestamp. map returns null when any read fails.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.Aplicativo;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AplicativoMapper implements Mapper<Aplicativo> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AplicativoMapper.class);
	
	public static final String ID = "idaplicativo";
	public static final String DATA = "data";
	public static final String DESCRICAO = "descricao";
	public static final String COD_HASH = "codHash";
	public static final String APLICATIVO = "aplicativo";
	public static final String VERSAO = "versao";
	public static final String CHECKSUM = "checksum";
	public static final String DISPONIVEL = "disponivel";
	public static final String OBSERVACAO = "observacao";

	@Override
	public Aplicativo map(ResultSet rs) {
		
		try {
            // The constructor takes OBSERVACAO before DISPONIVEL, the reverse of the constant
            // order, so the argument list, not the constants, sets the mapping. A NULL disponivel
            // reads as false, and a NULL versao or checksum reads as 0.
            Aplicativo aplicativo = new Aplicativo(
            		rs.getInt(ID),
            		rs.getTimestamp(DATA),
            		rs.getString(DESCRICAO),
            		rs.getString(COD_HASH),
            		rs.getBytes(APLICATIVO),
            		rs.getInt(VERSAO),
            		rs.getLong(CHECKSUM),
            		rs.getString(OBSERVACAO),
            		rs.getBoolean(DISPONIVEL)
            		);
            
			return aplicativo;
		} catch (Exception e) {
			// Only the exception message is logged, so the stack trace is lost and the caller gets
			// null.
			LOGGER.error(e.getMessage());
			return null;
		}
		
	}

	@Override
	public Aplicativo newInstance() {
		return null;
	}
	
}
