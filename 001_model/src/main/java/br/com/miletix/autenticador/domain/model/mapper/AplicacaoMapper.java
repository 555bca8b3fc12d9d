/*
 * Turns the current row of a JDBC ResultSet into an Aplicacao by reading seven columns under the
 * names held in the constants. newInstance hands out an empty Aplicacao.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.Aplicacao;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AplicacaoMapper implements Mapper<Aplicacao> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AplicacaoMapper.class);
	
	public static final String NOME = "nome";
	public static final String DESCRICAO = "descricao";
	public static final String DATA = "data";
	public static final String VERSAO = "versao";
	public static final String ATUALIZACAO_AUTOMATICA = "atualizacaoautomatica";
	public static final String DISPONIVEL = "disponivel";
	public static final String CHECKSUM = "checksum";
	
	@Override
	public Aplicacao map(ResultSet rs) {
		
		try {
            // Columns are read in the order of the Aplicacao constructor's parameters. A NULL
            // boolean column reads as false and a NULL checksum reads as 0, so these cases raise
            // no error.
            return new Aplicacao(
            		rs.getString(NOME),
            		rs.getString(DESCRICAO),
            		rs.getDate(DATA),
            		rs.getString(VERSAO),
            		rs.getBoolean(ATUALIZACAO_AUTOMATICA),
            		rs.getBoolean(DISPONIVEL),
            		rs.getLong(CHECKSUM)
            		);
		} catch (Exception e) {
			// A missing column or a failed read is logged by message only, and the caller receives
			// null.
			LOGGER.error(e.getMessage());
			return null;
		}
		
	}
	
	@Override
	public Aplicacao newInstance() {
		return new Aplicacao();
	}

}
