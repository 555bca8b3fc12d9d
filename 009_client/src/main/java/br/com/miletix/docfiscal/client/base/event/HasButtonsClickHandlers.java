/*
 * Lets a widget accept handlers for Previous clicks; the returned registration removes the
 * handler.
 */
package br.com.miletix.docfiscal.client.base.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasButtonsClickHandlers extends HasHandlers {

	public HandlerRegistration addButtonPreviousHandler(ButtonPreviousClickEvent.ButtonPreviousHandler handler);
}
