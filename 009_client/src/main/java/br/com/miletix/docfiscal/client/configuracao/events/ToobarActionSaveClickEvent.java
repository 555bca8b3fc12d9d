/*
 * Mouse-derived event for the toolbar's save action. The single static TYPE keys handler
 * registration, and dispatch forwards the event to onSaveClickHandler.
 */
package br.com.miletix.docfiscal.client.configuracao.events;

import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.shared.EventHandler;

public class ToobarActionSaveClickEvent extends MouseEvent<ToobarActionSaveClickEvent.ToobarActionSaveHandler> {

	public interface ToobarActionSaveHandler extends EventHandler {

		public void onSaveClickHandler(ToobarActionSaveClickEvent event);
	}

	/**
	 * Built once from its name and a prototype instance. Both getType and getAssociatedType return
	 * this object, so registration and firing use the same key.
	 */
	private static final Type<ToobarActionSaveHandler> TYPE = new Type<ToobarActionSaveHandler>("toobarActionSaveClickEvent", new ToobarActionSaveClickEvent());

	@Override
	public Type<ToobarActionSaveHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ToobarActionSaveHandler handler) {
		handler.onSaveClickHandler(this);
	}

	public static Type<ToobarActionSaveHandler> getType() {
		return TYPE;
	}
}
