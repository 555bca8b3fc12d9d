/*
 * A menu container whose HasWidgets methods all forward to the template's Ul list, so any widget
 * added to the menu, including children nested in UiBinder markup, ends up inside that list.
 */
package br.com.miletix.docfiscal.client.menu;

import br.com.miletix.pcf.gwt.core.ui.components.Ul;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

public class Menu extends Composite implements HasWidgets {

	private static MenuUiBinder uiBinder = GWT.create(MenuUiBinder.class);

	interface MenuUiBinder extends UiBinder<Widget, Menu> {
	}

	public Menu() {
		initWidget(uiBinder.createAndBindUi(this));
	}

	@UiField
	protected Ul children;

	@Override
	public void add(Widget w) {
		children.add(w);
	}

	@Override
	public void clear() {
		children.clear();
	}

	@Override
	public Iterator<Widget> iterator() {
		return children.iterator();
	}

	@Override
	public boolean remove(Widget w) {
		return children.remove(w);
	}

}
