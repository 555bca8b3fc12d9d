/*
 * Holds each thread's current DataBaseType in a ThreadLocal. Setting null is rejected by Assert
 * with IllegalArgumentException, and a pooled thread keeps its value until clearDataBaseType
 * removes it.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import org.springframework.util.Assert;

public class DataBaseProxyRouter {
	
	private static final ThreadLocal<DataBaseType> contextHolder = new ThreadLocal<DataBaseType>();
	
	public static void setDataBaseType( DataBaseType dataBaseType ) {
		Assert.notNull( dataBaseType, "DataBaseType cannot be null" );
		contextHolder.set( dataBaseType );
	}
	
	public static DataBaseType getDataBaseType() {
		return (DataBaseType) contextHolder.get();
	}
	
	public static void clearDataBaseType() {
		contextHolder.remove();
	}
	
}
