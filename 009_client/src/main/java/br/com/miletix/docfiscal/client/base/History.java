/*
 * Views shown by Portal: getName identifies one, getPrevious gives what Previous shows.
 */
package br.com.miletix.docfiscal.client.base;

import com.google.gwt.user.client.ui.Widget;

public interface History {

	String getName();
	
	Widget getPrevious();

}
