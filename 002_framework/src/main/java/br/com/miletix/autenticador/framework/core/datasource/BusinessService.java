/*
 * Base for services that load a SQL template file found relative to the runtime subclass and
 * render it with the parameter map. It then hands the resulting text, plus the same map as named
 * parameters, to the injected Dao. A null params map reaches both the template parser and the Dao.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import br.com.miletix.autenticador.framework.util.SqlTemplateUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

@Resource
public class BusinessService {
	
	@Autowired
	private Dao dao;

	protected <T> T query(String sqlFile, Mapper<T> mapper) {
		return dao.query(this.getSql(sqlFile, null), (Map<String, Object>) null, mapper);
	}
	
	protected <T> T query(String sqlFile, Map<String, Object> params,
			Mapper<T> mapper) {
		return dao.query(this.getSql(sqlFile, params), params, mapper);
	}

	protected <T> List<T> list(String sqlFile, Mapper<T> mapper){
		return dao.list(this.getSql(sqlFile, null), (Map<String, Object>) null, mapper);
	}
	
	protected <T> List<T> list(String sqlFile, Map<String, Object> params,
			Mapper<T> mapper) {
		return dao.list(this.getSql(sqlFile, params), params, mapper);
	}
	
	protected Boolean execute(String sqlFile){
		return dao.execute(this.getSql(sqlFile, null), (Map<String, Object>) null);
	}
	
	protected Boolean execute(String sqlFile, Map<String, Object> params) {
		return dao.execute(this.getSql(sqlFile, params), params);
	}

	public DataSource getDataSource() throws NameNotFoundException {
		return dao.getDataSource();
	}
	
	/**
	 * Appends ".sql" only when the name contains ".sql" nowhere. So "user/find" becomes
	 * "user/find.sql", while "find.sql" stays as it is.
	 */
	public String getSql(String sqlFile, Map<String, Object> model) {
		final String sqlFilename = sqlFile.contains(".sql")?sqlFile:sqlFile.concat(".sql");
		final String sql = SqlTemplateUtils.parseFile(this.getClass(), sqlFilename, model);
		return sql;
	}

	
}
