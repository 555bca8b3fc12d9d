/*
 * Generic variant of the SQL-file service in which the type argument picks the Dao implementation,
 * injected by type. It renders the template relative to the runtime subclass with the given map.
 * It then passes the text and the same map to that Dao.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import br.com.miletix.autenticador.framework.util.SqlTemplateUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class DeprecatedBusinessService<D extends Dao> {
	
	@Autowired
	private D dao;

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

	/**
	 * No ".sql" suffix is added, so sqlFile must name the file exactly, such as "find.sql" rather
	 * than "find".
	 */
	private String getSql(String sqlFile, Map<String, Object> model) {
		final String sql = SqlTemplateUtils.parseFile(this.getClass(), sqlFile, model);
		return sql;
	}
	
}
