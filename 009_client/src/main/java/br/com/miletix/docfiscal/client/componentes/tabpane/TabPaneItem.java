/*
 * Holds one tab pane's content for TabPane. The constructor gives the inner panel a unique element
 * id, which getId exposes so TabPane can point its header link at it. Child widgets passed to add
 * are only collected, and they are attached on load, after which the extra style and, if ativa is
 * true, the "active" class are appended.
 */
package br.com.miletix.docfiscal.client.componentes.tabpane;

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

public class TabPaneItem extends Composite implements HasWidgets {

	interface TabPaneItemUiBinder extends UiBinder<Widget, TabPaneItem> {
	}

	private static TabPaneItemUiBinder uiBinder = GWT.create(TabPaneItemUiBinder.class);

	@UiField
	protected HTMLPanel tabPaneItem;

	public String text;

	public Boolean ativa = false;

	public String addStyle = "";

	private ArrayList<Widget> itens = new ArrayList<Widget>();

	public TabPaneItem() {
		initWidget(uiBinder.createAndBindUi(this));
		// The generated id is what ties this pane to its header anchor; it is assigned once, at
		// construction.
		tabPaneItem.getElement().setId(Document.get().createUniqueId());
	}

	public void setAtiva(Boolean ativa) {
		this.ativa = ativa;
	}

	@Override
	protected void onLoad() {
		for (Widget widget : itens) {
			tabPaneItem.add(widget);
		}

		// Called on every load; each call appends addStyle again to the current class string.
		setAddStyleName();
		setarAbaAtiva();

	}

	public void setarAbaAtiva() {
		if (ativa) {
			// Appends rather than replaces, so classes set by the template are kept.
			tabPaneItem.setStyleName(tabPaneItem.getStyleName() + " active");
		}
	}

	public void setAddStyleName() {
		// With the default empty addStyle this appends only a space, e.g. "tab-pane" becomes
		// "tab-pane ".
		tabPaneItem.setStyleName(tabPaneItem.getStyleName() + " " + addStyle);
	}

	public String getAddStyle() {
		return addStyle;
	}

	public void setAddStyle(String addStyle) {
		this.addStyle = addStyle;
	}

	public Boolean getAtiva() {
		return ativa;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return tabPaneItem.getElement().getId();
	}

	public void add(Widget w) {
		itens.add(w);
	}

	public void clear() {
		itens.clear();
	}

	public Iterator<Widget> iterator() {
		return itens.iterator();
	}

	public boolean remove(Widget w) {
		return itens.remove(w);
	}

}
