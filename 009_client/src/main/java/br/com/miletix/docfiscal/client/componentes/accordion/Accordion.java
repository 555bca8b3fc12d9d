/*
 * A container that collects AccordionItem children in a list and attaches them to its HTML panel
 * only when it is loaded, stamping each one with its own generated id as data-parent. Widgets
 * added after loading stay only in the list until the next onLoad.
 */
package br.com.miletix.docfiscal.client.componentes.accordion;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;

public class Accordion extends Composite implements HasWidgets {

	private static AccordionUiBinder uiBinder = GWT.create(AccordionUiBinder.class);
	
	interface AccordionUiBinder extends UiBinder<Widget, Accordion> {
	}
	
	@UiField	protected HTMLPanel accordion;
	
	private ArrayList<Widget> itens = new ArrayList<Widget>();
	private String id;
	
	public Accordion() {
		initWidget(uiBinder.createAndBindUi(this));
		
		// A document-unique id, also set on the panel element, so that items can refer to this
		// accordion.
		setId(Document.get().createUniqueId());
	}
	
	@Override
	protected void onLoad() {
		for(Widget widget : itens) {
			// Any child that is not an AccordionItem fails here with ClassCastException.
			AccordionItem item = (AccordionItem)widget;
			item.setDataParent(getId());
			
			accordion.add(item);
		}
	}
	
	@Override
	public void add(Widget w) {
		itens.add(w);
	}

	@Override
	public void clear() {
		for(Widget widget : itens) {
			accordion.remove(widget);
		}
		itens.clear();
	}

	@Override
	public Iterator<Widget> iterator() {
		return itens.iterator();
	}

	@Override
	public boolean remove(Widget w) {
		accordion.remove(w);
		return itens.remove(w);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		accordion.getElement().setId(id);
	}
	
}
