/*
 * Builds a tab control from TabPaneItem children. Items given to add are only stored in a list. On
 * each load the header list is rebuilt with one link per item, pointing at the item's element id,
 * and each item is attached to the body. Items must therefore be added before the pane is loaded
 * to appear.
 */
package br.com.miletix.docfiscal.client.componentes.tabpane;

import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.core.ui.components.Li;
import br.com.miletix.pcf.gwt.core.ui.components.Ul;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;

public class TabPane extends Composite implements HasWidgets {

	interface TabPaneUiBinder extends UiBinder<Widget, TabPane> {
	}

	private static TabPaneUiBinder uiBinder = GWT.create(TabPaneUiBinder.class);

	@UiField
	protected HTMLPanel divMain;

	@UiField
	protected Ul cabecalho;

	@UiField
	protected Div corpo;

	private ArrayList<Widget> itens = new ArrayList<Widget>();

	public TabPane() {
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	protected void onLoad() {

		// The header is emptied first so that reloading the pane does not duplicate the tab links.
		cabecalho.clear();
		for (Widget item : itens) {
			// Every stored widget must be a TabPaneItem; any other widget type throws a
			// ClassCastException here.
			TabPaneItem itemNovo = ((TabPaneItem) item);
			cabecalho.add(addAnchor(itemNovo.getId(), itemNovo.getText(), itemNovo.getAtiva()));
			corpo.add(itemNovo);
		}

	}

	@Override
	public void add(Widget w) {
		itens.add(w);
	}

	@Override
	public void clear() {
		itens.clear();
	}

	@Override
	public Iterator<Widget> iterator() {
		return itens.iterator();
	}

	@Override
	public boolean remove(Widget w) {
		return itens.remove(w);
	}

	/**
	 * Builds one header entry whose anchor href is "#" plus the pane id, so the link targets the
	 * matching TabPaneItem element; ativa must be non-null because it is unboxed.
	 */
	public Li addAnchor(String idDivAnchor, String text, Boolean ativa) {
		Li li = new Li();

		if (ativa) {
			li.setStyleName("active");
		}

		Anchor anchor = new Anchor();
		anchor.setHref("#" + idDivAnchor);
		anchor.setText(text);
		anchor.getElement().setAttribute("data-toggle", "tab");

		li.add(anchor);

		return li;
	}

}
