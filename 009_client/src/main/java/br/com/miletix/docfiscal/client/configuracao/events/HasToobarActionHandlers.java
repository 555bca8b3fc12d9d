/*
 * Contract for a toolbar that lets listeners subscribe separately to its save and clean clicks.
 * Each add method returns the registration used to unsubscribe.
 */
package br.com.miletix.docfiscal.client.configuracao.events;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasToobarActionHandlers extends HasHandlers {

	public HandlerRegistration addSaveClickHandler(
			ToobarActionSaveClickEvent.ToobarActionSaveHandler handler);

	public HandlerRegistration addCleanClickHandler(
			ToobarActionCleanClickEvent.ToobarActionCleanHandler handler);
}
