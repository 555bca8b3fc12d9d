/*
 * Defines the event the header fires when Previous is clicked, along with its handler interface.
 * TYPE is a shared static key: getType registers handlers under it, getAssociatedType routes fired
 * events to them, and dispatch calls onButtonPreviousClick.
 */
package br.com.miletix.docfiscal.client.base.event;

import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.shared.EventHandler;

public class ButtonPreviousClickEvent extends MouseEvent<ButtonPreviousClickEvent.ButtonPreviousHandler> {
	private static final DomEvent.Type<ButtonPreviousHandler> TYPE = new DomEvent.Type<>("buttonPreviousClick", new ButtonPreviousClickEvent());

	@Override
	public DomEvent.Type<ButtonPreviousHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ButtonPreviousHandler handler) {
		handler.onButtonPreviousClick(this);
	}

	public static DomEvent.Type<ButtonPreviousHandler> getType() {
		return TYPE;
	}

	public interface ButtonPreviousHandler extends EventHandler {
		void onButtonPreviousClick(ButtonPreviousClickEvent event);
	}
}
