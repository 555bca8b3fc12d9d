/*
 * Turns the current row of a result set into a model keyed by camel-case property names, choosing
 * each value's Java type from the column's SQL type and, for numbers, from its precision and
 * scale. Dao calls createModel once per row after advancing the cursor itself. Each typed getter
 * reads the column and then asks the result set whether the value was SQL NULL, so a NULL never
 * shows up as 0 or false.
 */
package br.com.miletix.docfiscal.framework.jdbc;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class DaoUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(DaoUtil.class);
    
    /**
     * Reads only the row the cursor is on and never moves it. Column labels become keys through
     * Spring's underscore conversion, e.g. DATA_EMISSAO becomes dataEmissao.
     */
    static Model createModel(ResultSet rs, ResultSetMetaData metaData) throws SQLException {
        Model result = Models.newModel();
        int columnCount = metaData.getColumnCount();
        for (int columnIndex = 1; columnIndex <= columnCount; ++columnIndex) {
            String columnName = JdbcUtils.lookupColumnName(metaData, columnIndex);
            String propertyName = JdbcUtils.convertUnderscoreNameToPropertyName(columnName);
            int columnType = metaData.getColumnType(columnIndex);
            Object columnValue = null;
            if (columnType == java.sql.Types.DECIMAL || 
                    columnType == java.sql.Types.NUMERIC || 
                    columnType == java.sql.Types.INTEGER ) {

                // Whole numbers (scale 0) get the smallest type whose range holds every value of
                // that many digits, e.g. NUMERIC(3) gives Short, NUMERIC(10) Long and NUMERIC(20)
                // BigInteger. Precision 0, seen when the driver reports no precision, falls back
                // to BigDecimal.
                int scale = metaData.getScale(columnIndex);
                int precision = metaData.getPrecision(columnIndex);
                if (scale == 0) {
                    if (precision == 0) {
                        columnValue = getBigDecimal(rs, columnIndex);
                    } else if (precision <= 2) { // 99
                        columnValue = getByte(rs, columnIndex);
                    } else if (precision <= 4) { // 9999
                        columnValue = getShort(rs, columnIndex);
                    } else if (precision <= 9) { // 999_999_999
                        columnValue = getInt(rs, columnIndex);
                    } else if (precision <= 18) { // 999_999_999_999_999_999
                        columnValue = getLong(rs, columnIndex);
                    } else {
                        columnValue = getBigInteger(rs, columnIndex);
                    }
                } else {
                    // With a nonzero scale, precision up to 15 (the digits a Double keeps exactly)
                    // is read as Double. Precision 0 or above 15 is read as BigDecimal.
                    if (precision == 0) { 
                        columnValue = getBigDecimal(rs, columnIndex);
                    } else if (precision <= 15) {
                        // Example: NUMERIC(12,2) is read as Double, NUMERIC(20,4) as BigDecimal.
                        columnValue = getDouble(rs, columnIndex);
                    } else {
                        columnValue = getBigDecimal(rs, columnIndex);
                    }
                }
            } else if (columnType == java.sql.Types.CHAR) {
                // Fixed-length, variable-length and large text columns all come back as String.
                columnValue = getString(rs, columnIndex);
            } else if (columnType == java.sql.Types.BOOLEAN) {
                columnValue = getBoolean(rs, columnIndex);
            } else if (columnType == java.sql.Types.CLOB) {
                columnValue = getString(rs, columnIndex);
            } else if (columnType == java.sql.Types.TIMESTAMP) {
                columnValue = getTimestamp(rs, columnIndex);
            } else if (columnType == java.sql.Types.DATE) {
                // DATE columns are read as Timestamp as well, so any time-of-day part the driver
                // returns is kept.
                columnValue = getTimestamp(rs, columnIndex);
            } else if (columnType == java.sql.Types.VARCHAR) {
                columnValue = getString(rs, columnIndex);
            } else if (columnType == -8) {
                columnValue = getString(rs, columnIndex);
            } else {
                // Any other SQL type is passed through as the driver's own object, and its type
                // name is logged at debug level.
                columnValue = getObject(rs, columnIndex);
                LOGGER.debug("Foi encontrado um tipo de dado ainda desconhecido. Veja: " + metaData.getColumnTypeName(columnIndex) + ".");
            }
            result.add(propertyName, columnValue);
        }
        return result;
    }


    /**
     * Must be called right after the getter for the same column, since wasNull reports only on the
     * last value read. Example: a NULL INTEGER column makes getInt return 0, and this turns it
     * back into null.
     */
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
        // Reads through BigDecimal because ResultSet has no BigInteger getter; this path is
        // reached only for scale 0, so toBigInteger drops no fraction.
        final BigDecimal bigDecimal = resultSet.getBigDecimal(columnIndex);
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

    
}
