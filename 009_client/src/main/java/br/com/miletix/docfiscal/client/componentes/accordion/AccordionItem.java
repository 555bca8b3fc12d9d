/*
 * One collapsible section: a header anchor whose text is the title, and a collapse panel that
 * holds at most one child widget in its body. The constructor links the anchor to the panel
 * through a generated id. setDataParent points the anchor at the enclosing accordion, and setOpen
 * switches the panel's classes.
 */
package br.com.miletix.docfiscal.client.componentes.accordion;

import br.com.miletix.pcf.gwt.core.ui.components.Div;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

public class AccordionItem extends Composite implements HasWidgets  {

	private static AccordionItemUiBinder uiBinder = GWT.create(AccordionItemUiBinder.class);
	
	interface AccordionItemUiBinder extends UiBinder<Widget, AccordionItem> {
	}
	
	@UiField	protected AnchorElement anchor;
	@UiField	protected DivElement panelCollapse;
	@UiField	protected Div panelBody;
	
	private String dataParent;
	private Widget widget;
	
	public AccordionItem() {
		initWidget(uiBinder.createAndBindUi(this));
		
		String idPanelCollapso = Document.get().createUniqueId();
		panelCollapse.setId(idPanelCollapso);
		// The href targets the panel by this generated id, which ties the title to its own panel.
		anchor.setHref("#" + idPanelCollapso);
	}
	
	public String getText() {
		return anchor.getInnerText();
	}
	
	public void setText(String text) {
		anchor.setInnerText(text);
	}
	
	public String getDataParent() {
		return dataParent;
	}
	
	public void setDataParent(String idParent) {
		this.dataParent = idParent;
		// Stored with a leading #, so an id like acc1 becomes data-parent "#acc1".
		anchor.setAttribute("data-parent", "#" + idParent);
	}

	@Override
	public void add(Widget w) {
		// Only one child is allowed; a second add throws until clear or remove runs.
		if (getWidget() != null) {
			throw new IllegalStateException("AccordionItem can only contain one child widget");
		}
		
		setWidget(w);
	}

	@Override
	public void clear() {
		panelBody.clear();
		this.widget = null;
	}

	@Override
	public Iterator<Widget> iterator() {
		return panelBody.iterator();
	}

	@Override
	public boolean remove(Widget w) {
		this.widget = null;
		return panelBody.remove(w);
	}
	
	public Widget getWidget() {
		return widget;
	}
	
	public void setWidget(Widget widget) {
		this.widget = widget;
		panelBody.add(widget);
	}
	
	public void setOpen(Boolean open) {
		// open true swaps "collapse" for "in"; false swaps "in" for "collapse", so afterwards only
		// one of the two is set.
		panelCollapse.removeClassName(open ? "collapse" : "in");
		panelCollapse.addClassName(open ? "in" : "collapse");
	}
}
