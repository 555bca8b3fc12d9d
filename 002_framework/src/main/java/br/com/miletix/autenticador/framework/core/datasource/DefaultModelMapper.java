/*
 * Turns the current result set row into a mutable map from column label to JDBC value. It also
 * supplies an empty mutable map as the query fallback.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DefaultModelMapper implements Mapper<Map<String, Object>>{
    private final static Logger logger = LoggerFactory.getLogger( DefaultModelMapper.class );

	@Override
	public Map<String, Object> map(ResultSet rs) {
        Map<String, Object> model = Models.newModel();
        try {
            ResultSetMetaData metaData = rs.getMetaData();

            int columnCount = metaData.getColumnCount();

            for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
                // lookupColumnName prefers the column label over the name. Duplicate labels
                // overwrite, so the last column with that label wins.
                String columnName = JdbcUtils.lookupColumnName(metaData, columnIndex);
                model.put(columnName, rs.getObject(columnIndex));
            }
            return model;
        } catch( Exception e ) {
        	logger.info( "n\u00e3o foi poss\u00edvel criar um Map<String,Object> com o resulset" );
        	logger.error( "Erro: ", e );
            // On failure the result is an immutable empty map, unlike newInstance, so callers
            // cannot add to it.
            return Collections.emptyMap();
        }
	}

	@Override
	public Map<String, Object> newInstance() {
		return Models.newModel();
	}

}
