/*
 * Contract for resolving service base addresses and replacing stored connection settings from a
 * key-value map.
 */
package br.com.miletix.autenticador.frontoffice.framework.utils.property;

import java.util.Map;

public interface Property {
	
	String pcserverAddress();

	String backofficeAddressPrimary();

    String backofficeAddressSecondary();
	
	void loadConfiguration(Map<String, String> param) ;
}
