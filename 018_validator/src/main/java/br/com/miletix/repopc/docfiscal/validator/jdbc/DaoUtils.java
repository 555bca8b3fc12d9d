/*
 * Converts the current row of a JDBC ResultSet into a Model keyed by camel-cased column names,
 * choosing each value's Java type from the column's SQL type, precision and scale. Typed getter
 * helpers read each column and then consult wasNull, so SQL NULL comes back as a Java null rather
 * than a primitive default such as 0 or false.
 */
package br.com.miletix.repopc.docfiscal.validator.jdbc;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Classe com a finalidade de agrupar operações
 * comuns realizadas pelo DAO do projeto.
 */
public class DaoUtils  {

	/**
	 * Used only to warn when a column type falls outside the handled set.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DaoUtils.class);
	
	/**
	 * Cria a Model a partir do ResultSet.
	 * 
	 * @param rs o resultSet da consulta
	 * @param metaData os metadados do resultSet
	 * @return o retorno para a model
	 * @throws SQLException exceção de banco de dados
	 */
	static Model createModel(ResultSet rs, ResultSetMetaData metaData) throws SQLException {
		Model result = Models.newModel();
		// The caller must already have positioned rs on a row; only that row is read, and columns
		// are visited from index 1, as JDBC numbers them.
		int columnCount = metaData.getColumnCount();
		for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
			// lookupColumnName prefers the column label, so an SQL alias wins; Spring then turns a
			// name such as ID_PARCEIRO into the Model key idParceiro.
			String columnName = JdbcUtils.lookupColumnName(metaData, columnIndex);
			String propertyName = JdbcUtils.convertUnderscoreNameToPropertyName(columnName);
			int columnType = metaData.getColumnType(columnIndex);
			Object columnValue = null;
			if (columnType == Types.DECIMAL || columnType == Types.NUMERIC || columnType == Types.INTEGER) {
				int scale = metaData.getScale(columnIndex);
				int precision = metaData.getPrecision(columnIndex);
				// Integral columns get the narrowest wrapper that holds every value of that
				// precision: up to 2 digits (at most 99) fits Byte's 127, up to 4 (9999) fits
				// Short, up to 9 fits Integer, up to 18 fits Long, and wider ones become
				// BigInteger; precision 10, for example, yields Long.
				if (scale == 0) {
					// A reported precision of 0 gives no size information, so the value is kept as
					// BigDecimal.
					if (precision == 0) {
						columnValue = (getBigDecimal(rs, columnIndex));
					} else if ( precision <= 2) {
						columnValue = (getByte(rs, columnIndex));
					} else if (precision <= 4) {
						columnValue = (getShort(rs, columnIndex));
					} else if (precision <= 9) {
						columnValue = (getInt(rs, columnIndex));
					}  else if (precision <= 18) {
						columnValue = (getLong(rs, columnIndex));
					} else {
		          	    columnValue = (getBigInteger(rs, columnIndex));
		          	}          
				} else {
					// Any non-zero scale, negative included, takes this branch: precision up to 6
					// maps to Float, up to 15 to Double, beyond that to BigDecimal.
					if ( precision <= 6) {
						columnValue = (getFloat(rs, columnIndex));
					} else if ( precision <= 15) {
						columnValue = (getDouble(rs, columnIndex));
					} else {
		          	  columnValue = (getBigDecimal(rs, columnIndex));
		          	}          
				}
			} else if (columnType == Types.VARCHAR) {
				columnValue = (getString(rs, columnIndex));
			} else if (columnType == Types.BOOLEAN) {
				columnValue = (getBoolean(rs, columnIndex));
			} else if (columnType == Types.CLOB) {
				columnValue = (getString(rs, columnIndex));
			} else if (columnType == Types.TIMESTAMP) {
				columnValue = getTimestamp(rs, columnIndex);
			} else if (columnType == Types.CHAR) {
				columnValue = getString(rs, columnIndex);
			} else if (columnType == Types.DATE) {
				columnValue = getDate(rs, columnIndex);
			} else {
				columnValue = getObject(rs, columnIndex);
				LOGGER.warn("Foi encontrado um tipo de dado ainda desconhecido. Veja: " + metaData.getColumnTypeName(columnIndex) + "."); 
			}
			result.add(propertyName, columnValue);
		}
		return result;
	}
	
	// ########## Métodos que me ajudam durante a ponte entre o banco de dados e a model ########## //
	private static <T> T wasNull(ResultSet resultSet, T result) throws SQLException {
		return resultSet.wasNull() ? null : result;
	}

	private static Object getBoolean(ResultSet resultSet, int columnIndex) throws SQLException {
		Boolean result = resultSet.getBoolean(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Byte getByte(ResultSet resultSet, int columnIndex) throws SQLException {
		Byte result = resultSet.getByte(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Short getShort(ResultSet resultSet, int columnIndex) throws SQLException {
		Short result = resultSet.getShort(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Integer getInt(ResultSet resultSet, int columnIndex) throws SQLException {
		Integer result = resultSet.getInt(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Long getLong(ResultSet resultSet, int columnIndex) throws SQLException {
		Long result = resultSet.getLong(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static BigInteger getBigInteger(ResultSet resultSet, int columnIndex) throws SQLException {
		BigDecimal bigDecimal = resultSet.getBigDecimal(columnIndex);
		// toBigInteger drops any fractional part; the null check avoids calling it on a NULL
		// column.
		return wasNull(resultSet, ValidatorUtils.notNull(bigDecimal) ? bigDecimal.toBigInteger() : null);
	}
	
	private static Float getFloat(ResultSet resultSet, int columnIndex) throws SQLException {
		Float result = resultSet.getFloat(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Double getDouble(ResultSet resultSet, int columnIndex) throws SQLException {
		Double result = resultSet.getDouble(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static BigDecimal getBigDecimal(ResultSet resultSet, int columnIndex) throws SQLException {
		BigDecimal result = resultSet.getBigDecimal(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static String getString(ResultSet resultSet, int columnIndex) throws SQLException {
		String result = resultSet.getString(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Timestamp getTimestamp(ResultSet resultSet, int columnIndex) throws SQLException {
		Timestamp result = resultSet.getTimestamp(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static Object getObject(ResultSet resultSet, int columnIndex) throws SQLException {
		Object result = resultSet.getObject(columnIndex);
		return wasNull(resultSet, result);
	}
	
	private static java.util.Date getDate(ResultSet resultSet, int columnIndex) throws SQLException {
		// getDate returns a java.sql.Date, exposed here through its superclass java.util.Date.
		java.util.Date result = resultSet.getDate(columnIndex);
		return wasNull(resultSet, result);
	}
	
}
