/*
 * Mouse-derived event for the toolbar's clean action. The single static TYPE keys handler
 * registration, and dispatch forwards the event to onCleanClickHandler.
 */
package br.com.miletix.docfiscal.client.configuracao.events;

import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.shared.EventHandler;

public class ToobarActionCleanClickEvent extends MouseEvent<ToobarActionCleanClickEvent.ToobarActionCleanHandler> {

	public interface ToobarActionCleanHandler extends EventHandler {

		public void onCleanClickHandler(ToobarActionCleanClickEvent event);
	}

	/**
	 * Created once with its event name and a prototype instance. getType and getAssociatedType
	 * return this same object, which is what links handlers registered under getType to fired
	 * events.
	 */
	private static final Type<ToobarActionCleanHandler> TYPE = new Type<ToobarActionCleanHandler>("toobarActionCleanClickEvent", new ToobarActionCleanClickEvent());

	@Override
	public Type<ToobarActionCleanHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ToobarActionCleanHandler handler) {
		handler.onCleanClickHandler(this);
	}

	public static Type<ToobarActionCleanHandler> getType() {
		return TYPE;
	}
}
