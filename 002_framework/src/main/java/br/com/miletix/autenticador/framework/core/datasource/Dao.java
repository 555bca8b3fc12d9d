/*
 * Contract for running named-parameter SQL: execute for statements, query for the first row and
 * list for all rows, each row mapped through a Mapper.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

public interface Dao {
	
	boolean execute(String sql, Map<String, Object> model);
	<T> T query(String sql, Map<String, Object> model, Mapper<T> mapper);
	<T> List<T> list(String sql, Map<String, Object> model, Mapper<T> mapper);
	DataSource getDataSource() throws NameNotFoundException;

}
