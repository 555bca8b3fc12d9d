/*
 * Declares four string getters that implementing types supply, with no behaviour.
 */
package br.com.miletix.fw.core;

public interface Distribuivel {
	String getDependencias();
	
	String getFuncionalidades();
	
	String getInterface();
	
	String getProcedurePLSql();
}
