/*
 * Maps the current row; newInstance supplies query's failure fallback.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import java.sql.ResultSet;

public interface Mapper<T> {
    T map(ResultSet rs);
    T newInstance();
}
