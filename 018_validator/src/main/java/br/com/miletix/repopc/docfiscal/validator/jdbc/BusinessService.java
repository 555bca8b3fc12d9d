/*
 * Base for data access against two databases, an Oracle one and a Derby one, whose DataSources
 * must be set through setDataSources before any other call. Each operation renders a Freemarker
 * SQL template with the given Model, builds a NamedParameterJdbcTemplate on the chosen source and
 * runs the SQL with that same Model as its named parameters. Rows become Models via
 * DaoUtils.createModel, and load, updateAll and execute translate their failures into PCFException
 * carrying a ModelError.
 */
package br.com.miletix.repopc.docfiscal.validator.jdbc;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.core.freemarker.FreemarkerTemplate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class BusinessService  {
	
	/**
	 * Both stay null until setDataSources runs; the getters below refuse to hand out a null
	 * source.
	 */
	private DataSource dsOracle = null;
	private DataSource dsDerby = null;
	
	/**
	 * Throws a message-less RuntimeException when no Oracle source was supplied, so every Oracle
	 * helper fails before a template is built on null.
	 */
	protected DataSource getDataDourceOracle() {
		if (dsOracle == null) {
			throw new RuntimeException();
		}
		return dsOracle;
	}

	protected DataSource getDataDourceDerby() {
		if (dsDerby == null) {
			throw new RuntimeException();
		}
		return dsDerby;
	}
	
	public void setDataSources(DataSource dsOracle, DataSource dsDerby) {
		this.dsOracle = dsOracle;
		this.dsDerby = dsDerby;
	}

	/**
	 * The SQL text comes from rendering the named template with the Model, before that same Model
	 * is bound as named parameters.
	 */
	private String getSql(String sqlFile, Model model) {
		String sql = FreemarkerTemplate.parseFile(this.getClass(), sqlFile, model);
		return sql;
	}
	
	
	protected NamedParameterJdbcTemplate getDerbyNamedParameterJdbcTemplate() {
		return (new NamedParameterJdbcTemplate(getDataDourceDerby()));
	}
	
	protected NamedParameterJdbcTemplate getOracleNamedParameterJdbcTemplate() {
		return (new NamedParameterJdbcTemplate(getDataDourceOracle()));
	}
	
	/**
	 * Returns null when the query yields no row and that row's Model when it yields one; a second
	 * row raises IncorrectResultSizeDataAccessException, which the catch below turns into
	 * PCFException(MORE_RECORDS), and any SQLException while reading becomes SQL_GENERIC.
	 */
	protected Model load(NamedParameterJdbcTemplate jdbcTemplate, final String sqlFile, final Model model) {
		return jdbcTemplate.query(getSql(sqlFile, model), model, new ResultSetExtractor<Model>() {
			@Override
			public Model extractData(ResultSet rs) throws PCFException {
				Model model = null;
				try {
					if (rs.next()) {
						model = DaoUtils.createModel(rs, rs.getMetaData());
						// Verifica se retornou somente 1 registro. Se 
						// retornou mais, gera uma exceção.
						if (rs.next()) {
							throw new IncorrectResultSizeDataAccessException(1);
						}
					}
					return model;
				} catch (IncorrectResultSizeDataAccessException e) {
					throw new PCFException(ModelError.MORE_RECORDS);
				} catch (SQLException e) {
					throw new PCFException(ModelError.SQL_GENERIC);
				}
			}
		});
	}
	
	
	protected Model loadDerby(String sqlFile, Model params) {
		return load(getDerbyNamedParameterJdbcTemplate(), sqlFile, params);
	}
	
	protected Model loadOracle(String sqlFile, Model params) {
		return load(getOracleNamedParameterJdbcTemplate(), sqlFile, params);
	}
	
	/**
	 * Reads every row into a Model and appends it in result-set order; zero rows give an empty
	 * ListModel, not null.
	 */
	protected ListModel list(NamedParameterJdbcTemplate jdbcTemplate, final String sqlFile, Model model) {
		return jdbcTemplate.query(getSql(sqlFile, model), model, new ResultSetExtractor<ListModel>() {
            public ListModel extractData(ResultSet rs) throws SQLException, DataAccessException {
                ListModel result = Models.newListModel();
                while (rs.next()) {
                	result.add(DaoUtils.createModel(rs, rs.getMetaData()));
                }
                return result;
            }
		});
	}

	/**
	 * Passes null as both the template Model and the parameter source.
	 */
	protected ListModel listOracle(String sqlFile) {
		return list(getOracleNamedParameterJdbcTemplate(), sqlFile, null);
	}
	
	protected ListModel listOracle(String sqlFile, Model params) {
		return list(getOracleNamedParameterJdbcTemplate(), sqlFile, params);
	}
	
	protected ListModel listDerby(String sqlFile) {
		return list(getDerbyNamedParameterJdbcTemplate(), sqlFile, null);
	}
	
	protected ListModel listDerby(String sqlFile, Model params) {
		return list(getDerbyNamedParameterJdbcTemplate(), sqlFile, params);
	}
	
	/**
	 * Runs the statement, then, only when maxRowAffected is positive, throws MORE_RECORDS if more
	 * rows changed, for example cap 2 with 3 rows updated; the check comes after the statement has
	 * already run, and a zero or negative cap disables it. DuplicateKeyException becomes
	 * DATABASE_DUPLICATE_KEY.
	 */
	private Boolean updateAll(NamedParameterJdbcTemplate jdbcTemplate, String SqlFile, Model model, Integer maxRowAffected) {
		try {
			int update = jdbcTemplate.update(getSql(SqlFile, model), model);
			if (maxRowAffected.intValue() > 0) {
				if (update > maxRowAffected.intValue()) {
					throw new PCFException(ModelError.MORE_RECORDS);
				}
			}
			// TRUE when at least one row was affected, FALSE when none.
			return update > 0 ? Boolean.TRUE : Boolean.FALSE;
		}  catch (DuplicateKeyException e) {
			throw new PCFException(ModelError.DATABASE_DUPLICATE_KEY);
		}
	}

	/**
	 * The -1 cap disables the row-count check, so any number of changed rows is accepted.
	 */
	public Boolean changeAllOracle(String sqlFile, Model model) {
		return updateAll(getOracleNamedParameterJdbcTemplate(), sqlFile, model, -1);
	}
	
	public Boolean changeAllDerby(String sqlFile, Model model) {
		return updateAll(getDerbyNamedParameterJdbcTemplate(), sqlFile, model, -1);
	}
	
	/**
	 * Returns PreparedStatement.execute's flag, which in JDBC is true only when the first result
	 * is a ResultSet, so an INSERT, UPDATE or DELETE yields false even on success. Any exception
	 * is logged by message only and rethrown as PCFException(SQL_GENERIC) without its cause.
	 */
	protected boolean execute(NamedParameterJdbcTemplate jdbcTemplate, String SqlFile, Model model) {
		try {
			return jdbcTemplate.execute(getSql(SqlFile, model), model, new PreparedStatementCallback<Boolean>() {
				@Override
				public Boolean doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
					return ps.execute();
				}		
			});
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error(e.getMessage());
			throw new PCFException(ModelError.SQL_GENERIC);
		}
	}
	
	public Boolean addDerby(String sqlFile, Model model) {
		return execute(getDerbyNamedParameterJdbcTemplate(), sqlFile, model);
	}
	
	public Boolean addOracle(String sqlFile, Model model) {
		return execute(getOracleNamedParameterJdbcTemplate(), sqlFile, model);
	}
	
	/**
	 * Deletion runs through the same execute path as addOracle; only the method name tells them
	 * apart.
	 */
	public Boolean deleteOracle(String sqlFile, Model model) {
		return execute(getOracleNamedParameterJdbcTemplate(), sqlFile, model);
	}
	
	public Boolean deleteDerby(String sqlFile, Model model) {
		return execute(getDerbyNamedParameterJdbcTemplate(), sqlFile, model);
	}
}
