/*
 * Turns a checkbox from a UiBinder template into a Switchery toggle and reports changes as
 * SwitchChangeEvent. The constructor gives the input a unique id and defers the setup. The native
 * code then finds the input by that id, wraps it, and marks actionContainer with "down" when the
 * switch starts off. Clicks on the switch pass input.checked to fireEventSwitch, which fires on a
 * lazily created HandlerManager where addSwitchChangeHandler registers handlers. getValue and
 * setValue read and write the checkbox through the same id.
 */
package br.com.miletix.docfiscal.client.componentes.switchbox;

import br.com.miletix.docfiscal.client.componentes.switchbox.event.HasSwitchChangeHandlers;
import br.com.miletix.docfiscal.client.componentes.switchbox.event.SwitchChangeEvent;
import br.com.miletix.pcf.gwt.core.ui.components.Label;
import br.com.miletix.pcf.gwt.core.ui.components.Span;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

public class SwitchBox extends Composite implements HasText, HasSwitchChangeHandlers {

	private static SwitchUiBinder uiBinder = GWT.create(SwitchUiBinder.class);

	@UiField
	protected HTMLPanel actionContainer;

	@UiField
	protected Label lblTitle;
	
	@UiField
	protected Span spanIcone;

	@UiField
	protected InputElement swControl;

	private String icon;

	private String styleNameActionContainer;

	private HandlerManager eventBus;

	interface SwitchUiBinder extends UiBinder<Widget, SwitchBox> {
	}

	public SwitchBox() {
		initWidget(uiBinder.createAndBindUi(this));

		// Every native method finds the input with getElementById, so this id must be set before
		// the deferred setup runs.
		swControl.setId(Document.get().createUniqueId());

		// the switch is initialised only after the element is attached to the DOM
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				initSwitch(swControl.getId());

				Boolean value = getValue();

				// If the box is checked, "down" is removed, and if it is unchecked, "down" is
				// added; later toggles do not update this class.
				if (value)
					actionContainer.removeStyleName("down");
				else
					actionContainer.addStyleName("down");
			}
		});
	}

	/**
	 * Does nothing; the switch setup runs in the deferred command instead.
	 */
	@Override
	protected void onLoad() {
	}

	/**
	 * Keeps the Java instance in self because "this" inside the listener is not the widget, and
	 * wraps the callback in $entry so that GWT handles exceptions thrown from it. The listener
	 * sits on Switchery's switcher element, not on the input.
	 */
	private native void initSwitch(String id) /*-{

												var input = $wnd.document.getElementById(id);
												var elem = new $wnd.Switchery(input, {
												className	: 'check-button',
												'color' : 'green',
												size : 'small',
												speed : '0.2s'
												});
												var self = this;
												elem.switcher.addEventListener('click', $entry(function() {
													self.@br.com.miletix.docfiscal.client.componentes.switchbox.SwitchBox::fireEventSwitch(Z)(input.checked);
												}));

												}-*/;

	/**
	 * The event carries the checked state read at click time; true means the switch is now on.
	 */
	protected void fireEventSwitch(boolean value) {
		SwitchChangeEvent switchEvent = new SwitchChangeEvent(value);
		getEventBus().fireEvent(switchEvent);
	}

	@Override
	public String getText() {

		return lblTitle.getText();
	}

	@Override
	public void setText(String text) {
		lblTitle.setText(text);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
		spanIcone.setStyleName(icon);
	}

	public Boolean getValue() {

		return getState(swControl.getId());
	}

	public void setValue(Boolean value) {
		// A null value throws on unboxing before the native call is reached.
		setState(swControl.getId(), value);
	}

	/**
	 * Sets checked to the opposite of the value and then clicks the input, which flips it back.
	 * For example, setValue(true) sets checked to false, and the click makes it true. The click
	 * goes to the input, not to the switcher element that initSwitch listens on.
	 */
	private native void setState(String id, boolean value) /*-{

															$wnd.document.getElementById(id).value = value;
															$wnd.document.getElementById(id).defaultChecked = value;
															$wnd.document.getElementById(id).defaultValue = value;
															$wnd.document.getElementById(id).checked = !value;
															$wnd.document.getElementById(id).click();
															}-*/;

	/**
	 * Reads the live checked property, not the default value written by setState.
	 */
	private native boolean getState(String id) /*-{

												return $wnd.document.getElementById(id).checked;
												}-*/;

	public String getStyleNameActionContainer() {
		return this.styleNameActionContainer;
	}

	public void setStyleNameActionContainer(String styleNameActionContainer) {

		this.styleNameActionContainer = styleNameActionContainer;
		// setStyleName replaces every class on actionContainer, including a "down" class added by
		// the deferred setup.
		this.actionContainer.setStyleName(styleNameActionContainer);
	}

	@Override
	public HandlerRegistration addSwitchChangeHandler(final SwitchChangeEvent.SwitchChangeHandler handler) {
		return getEventBus().addHandler(SwitchChangeEvent.getType(), handler);
	}

	public HandlerManager getEventBus() {

		// Created on first use, so registering a handler before any click is enough, and the
		// widget itself is the event source.
		if (eventBus == null) {
			eventBus = new HandlerManager(this);
		}
		return eventBus;
	}
}
