/*
 * Maps each configuration setting to its property key, which is used for lookups in the Spring
 * environment and in the stored properties file.
 */
package br.com.miletix.autenticador.frontoffice.framework.utils.property;

public enum PropertyEnum {
	PCSERVER_HOST("pcserver.host"), 
	PCSERVER_CONTEXT("pcserver.context"), 
	
	BACKOFFICE_ADDRESS_PRIMARY("backoffice.address.primary"),
	BACKOFFICE_CONTEXT_PRIMARY("backoffice.context.primary"),
	BACKOFFICE_PORT_PRIMARY("backoffice.port.primary"),
	
	BACKOFFICE_ADDRESS_SECONDARY("backoffice.address.secondary"),
    BACKOFFICE_CONTEXT_SECONDARY("backoffice.context.secondary"),
    BACKOFFICE_PORT_SECONDARY("backoffice.port.secondary"),
	    
	SCHEDULER_CRON("scheduler.cron"), 
	RUN_TESTE("run.teste"), 
	
	ADDRESS_DIR_CONFIG("autenticador.dir.config");
	
	private String key;
	
	PropertyEnum(String key) {
		this.key = key;
	}
	
	public String key(){
		return key;
	}
	
	/**
	 * Returns the raw key, so a constant that is concatenated or logged appears as its property
	 * key.
	 */
	@Override
	public String toString() {
		return key;
	}
}
