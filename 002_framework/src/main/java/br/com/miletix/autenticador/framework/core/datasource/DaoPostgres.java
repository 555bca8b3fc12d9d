/*
 * Runs named-parameter SQL through a NamedParameterJdbcTemplate built fresh on each call around
 * dataSourceController. Spring injects that source by type, or the setter replaces it. execute
 * turns JDBC's result flag into a Boolean and converts any failure into BackofficeException
 * without logging. query keeps the first row and list keeps every row, each through the caller's
 * Mapper.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import br.com.miletix.autenticador.framework.exception.BackofficeException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Always uses the single injected DataSource, whatever the thread's DataBaseType says. Query and
 * list failures are logged and then answered with a fallback.
 */
public class DaoPostgres implements Dao {

	private static final Logger LOG = LoggerFactory.getLogger(DaoPostgres.class);

	/**
	 * Autowired by type, so the context must offer a single DataSource candidate or a primary one
	 * for this field to resolve.
	 */
	@Autowired
	private DataSource dataSourceController;

	protected NamedParameterJdbcTemplate getJdbcTemplate(){
		return new NamedParameterJdbcTemplate(dataSourceController);
	}
	
	public DaoPostgres() {
		super();
	}
	
	public DataSource getDataSourceController() {
		return dataSourceController;
	}

	public void setDataSourceController(DataSource dataSourceController) {
		this.dataSourceController = dataSourceController;
	}
	
	@Override
	public boolean execute(String sql, final Map<String, Object> model) {
		try{
			return getJdbcTemplate().execute( sql, model, new PreparedStatementCallback<Boolean>(){
			@Override
			public Boolean doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
				// ps.execute is true for a result set. The negation therefore reports true for
				// updates, DDL or other statements with no result set, and false for queries.
				return !ps.execute();
			}
		});
		}catch( Exception e ){
			throw new BackofficeException( e );
		}

	}

	@Override
	public <T> T query(String sql, final Map<String, Object> model, final Mapper<T> mapper) {
		try {
			return getJdbcTemplate().query(sql, model, new ResultSetExtractor<T>() {
		
				@Override
				public T extractData(ResultSet rs) throws SQLException, IncorrectResultSizeDataAccessException {
					 // Extra rows are ignored because the cursor is advanced only once. No row
					 // gives null, whereas a failure gives the mapper's newInstance.
					 if (rs.next()) {
						 return mapper.map(rs);
					 } else {
						 return null;
					 }
				}
			});
		} catch (Exception e) {
			// Logs the error, then returns the fallback.
			LOG.error( e.getMessage() );
			return mapper.newInstance();
		}
	}
	
	@Override
	public <T> List<T> list(String sql, final Map<String, Object> model, final Mapper<T> mapper) {
		try {
			
			return getJdbcTemplate().query(sql, model, new ResultSetExtractor<List<T>>() {

				@Override
				public List<T> extractData(ResultSet rs) throws SQLException, DataAccessException {
					final List<T> result = new ArrayList<T>();
					// Each row reaches the mapper with the cursor already advanced, so map must
					// read the current row and not call next itself.
					while (rs.next()) {
						result.add(mapper.map(rs));
					}
					return result;
				}
			});
		} 
		catch (Exception e) {
			// Logs the error, then returns an immutable empty list.
			LOG.error( e.getMessage() );
			return Collections.emptyList();
		}
	}
	
	@Override
	public DataSource getDataSource() throws NameNotFoundException {
		DataBaseType dataBaseType = DataBaseProxyRouter.getDataBaseType();
		if ( null != dataBaseType ) {
			// A non-null router type is required only as a gate; its value does not pick the
			// source.
			return dataSourceController;
		} else {
			throw new NameNotFoundException( "No database set." );
		}
	}
}
