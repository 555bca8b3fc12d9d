/*
 * A menu entry that shows its text in a span and its icon as the class of an i element. A click on
 * the template's anchor is stopped from propagating and fires a MenuItemClickEvent on this item's
 * own HandlerManager. Only handlers registered through addClickMenuItemHandler receive it.
 */
package br.com.miletix.docfiscal.client.menu;

import br.com.miletix.docfiscal.client.menu.event.HasMenuItemHandlers;
import br.com.miletix.docfiscal.client.menu.event.MenuItemClickEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

public class MenuItem extends Composite implements HasText, HasMenuItemHandlers {

	private static MenuItemUiBinder uiBinder = GWT.create(MenuItemUiBinder.class);

	interface MenuItemUiBinder extends UiBinder<Widget, MenuItem> {
	}

	@UiField public SpanElement span;
	@UiField public Element i;
	/**
	 * Uses this item as the event source. It is private and separate from the widget's own handler
	 * manager.
	 */
	private HandlerManager eventBus = new HandlerManager(this);

	public MenuItem() {
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public void setText(String string) {
		span.setInnerText(string);
	}
	
	@Override
	public String getText() {
		return span.getInnerText();
	}

	public void setIcon(String className){
		// Replaces the element's whole class attribute, so the icon class has to be passed in
		// full.
		i.setClassName(className);
	}
	
	public String getIcon(){
		return i.getClassName();
	}

	@UiHandler("anchor")
	void onAnchorClick(ClickEvent event) {
		// Stops the click here so handlers on enclosing elements do not also react to it.
		event.stopPropagation();
		eventBus.fireEvent(new MenuItemClickEvent());
	}

	@Override
	public HandlerRegistration addClickMenuItemHandler(MenuItemClickEvent.MenuItemHandler handler) {
		return eventBus.addHandler(MenuItemClickEvent.getType(), handler);
	}
}
