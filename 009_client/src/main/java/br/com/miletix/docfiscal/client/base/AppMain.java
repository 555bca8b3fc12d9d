/*
 * A panel rendered as an HTML main element; add places each child inside that element through
 * ComplexPanel, which attaches the child as well.
 */
package br.com.miletix.docfiscal.client.base;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

public class AppMain extends ComplexPanel {

	public AppMain() {
		setElement(Document.get().createElement("main"));
	}
	
	public void add(Widget child) {
		super.add(child, getElement());
	}
	
	@Override
	public void clear() {
		super.clear();
	}

}
