/*
 * Shows one shared loading overlay. show adds a static panel with class "loading" to the root
 * panel, and hide removes it. The panel holds an inner div of three animated spans.
 */
package br.com.miletix.docfiscal.client.componentes.loading;

import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.core.ui.components.Panel;

import com.google.gwt.user.client.ui.RootPanel;

public class Loading {

	/**
	 * Created once when the class loads, so every show and hide call acts on this same widget.
	 */
	private static LoadingWidget loading = new LoadingWidget();

	Loading() {
	}

	private static class LoadingWidget extends Panel {

		private Div div = new Div();

		public LoadingWidget() {
			addStyleName("loading");
			div.addStyleName("loading-inner");
			div.getElement().setInnerHTML(
					"<div class=\"bubblingG\"><span id=\"bubblingG_1\"></span><span id=\"bubblingG_2\"></span><span id=\"bubblingG_3\"></span></div>");
			add(div);
		}

	}

	public static void show() {

		RootPanel.get().add(loading);
	}

	public static void hide() {

		RootPanel.get().remove(loading);
	}
}
