/*
 * Declares the contract for widgets that let callers register a SwitchChangeHandler and get back a
 * registration for removing it.
 */
package br.com.miletix.docfiscal.client.componentes.switchbox.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasSwitchChangeHandlers extends HasHandlers {

	public HandlerRegistration addSwitchChangeHandler(SwitchChangeEvent.SwitchChangeHandler handler);
	
}
