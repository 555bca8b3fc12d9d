/*
 * Runs SQL against a DataSource chosen per call: the thread's DataBaseType from
 * DataBaseProxyRouter names a Spring bean, which is wrapped in a fresh NamedParameterJdbcTemplate.
 * A thread must therefore set its type before any call. Failures are handled differently by each
 * method: execute rethrows as BackofficeException, query falls back to the mapper's newInstance,
 * and list falls back to an empty list.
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
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DaoImpl implements Dao {
	
	@Autowired
	private ApplicationContext context;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DaoImpl.class);
	
	public DaoImpl() {
		super();
	}

	@Override
	public boolean execute(String sql, final Map<String, Object> model) {
		
		
		try {
			return getNamedParameterJdbcTemplate()
					.execute(sql, model, new PreparedStatementCallback<Boolean>(){

						@Override
						public Boolean doInPreparedStatement(PreparedStatement ps)
								throws SQLException, DataAccessException {
							// PreparedStatement.execute returns true when the first result is a
							// result set. So this yields true for updates or statements with no
							// result set, and false for selects.
							return !ps.execute();
						}
						
					});
		}
		catch(Exception e) {
			throw new BackofficeException(e);
		}		
	}

	@Override
	public <T> T query(String sql, final Map<String,Object> model, final Mapper<T> mapper) {
		try {
			return getNamedParameterJdbcTemplate()
				.query(sql, model, new ResultSetExtractor<T>(){
					@Override
					public T extractData(ResultSet rs) throws SQLException,
							IncorrectResultSizeDataAccessException {
						// Only the first row is mapped. With no rows the result is null, which
						// differs from the newInstance fallback used on errors.
						if (rs.next()) {
							return mapper.map(rs);
						} else {
							return null;
						}
					}
				});
		} catch (Exception e) {
			LOGGER.error("ERROR:", e);
			return mapper.newInstance();
		}
	}

	@Override
	public <T> List<T> list(String sql, final Map<String, Object> model, final Mapper<T> mapper) {
		try {
			
			return getNamedParameterJdbcTemplate()
					.query(sql, model, new ResultSetExtractor<List<T>>() {

						@Override
						public List<T> extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							final List<T> result = new ArrayList<T>();
							while (rs.next()) {
								result.add(mapper.map(rs));
							}
							return result;
						}
					});
		} catch (Exception e) {
			LOGGER.error("ERROR:", e);
			// Collections.emptyList is immutable, so a caller adding to a failed result gets
			// UnsupportedOperationException.
			return Collections.emptyList();
		}
	}
	
	/**
	 * Looks up the bean whose name equals the enum constant, so postgres looks up bean "postgres".
	 * A missing bean surfaces as the same NameNotFoundException as an unset type.
	 */
	private NamedParameterJdbcTemplate getNamedParameterJdbcTemplate()
			throws NameNotFoundException {
		try {
			DataBaseType dataBaseType = DataBaseProxyRouter
					.getDataBaseType();
			
			if (null == dataBaseType) {
				throw new NameNotFoundException("No database set.");
			}
			
			DataSource dataSource = (DataSource) context.getBean(dataBaseType
					.name());
			
			return new NamedParameterJdbcTemplate(dataSource);
		} catch (BeansException e) {
			throw new NameNotFoundException("No database set.");
		}
	}

	@Override
	public DataSource getDataSource() throws NameNotFoundException {
		DataBaseType dataBaseType = DataBaseProxyRouter
				.getDataBaseType();

		if (null != dataBaseType) {
			// Unlike the template lookup, a BeansException here is not translated and propagates
			// as it is.
			return (DataSource) context.getBean(dataBaseType
					.name());
		} else {
			throw new NameNotFoundException("No database set.");
		}
	}

}
