/*
 * Carries a Boolean switch state to SwitchChangeHandler listeners as a DOM-style event. Handlers
 * receive it through dispatch, which calls onSwitchChange, and read the state with getValue.
 */
package br.com.miletix.docfiscal.client.componentes.switchbox.event;

import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.shared.EventHandler;

public class SwitchChangeEvent extends MouseEvent<SwitchChangeEvent.SwitchChangeHandler> {

	/**
	 * The shared type is registered under the DOM event name "switchChange" with a prototype
	 * instance whose value is FALSE; getAssociatedType and getType both return this single
	 * instance.
	 */
	private static final DomEvent.Type<SwitchChangeHandler> TYPE = new DomEvent.Type<SwitchChangeHandler>("switchChange", new SwitchChangeEvent(Boolean.FALSE));
	private Boolean value;
	
	public SwitchChangeEvent(Boolean value) {
		this.value = value;
	}
	
	@Override
	public DomEvent.Type<SwitchChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(SwitchChangeHandler handler) {
		handler.onSwitchChange(this);
	}
	
	public static DomEvent.Type<SwitchChangeHandler> getType() {
		return TYPE;
	}

	public Boolean getValue() {
		return value;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	public interface SwitchChangeHandler extends EventHandler {
		void onSwitchChange(SwitchChangeEvent switChangeEvent);
	}
	
}
