/*
 * Singleton that owns the header, main area and footer and decides which view fills the main area.
 * Either init or config attaches the three parts to the page and shows a first view. After that,
 * add swaps views, and Previous shows what the current view's History returns. Every widget passed
 * to add must implement History, or getHistory throws.
 */
package br.com.miletix.docfiscal.client.base;

import br.com.miletix.docfiscal.client.VisaoGeralView;
import br.com.miletix.docfiscal.client.base.event.ButtonPreviousClickEvent;
import br.com.miletix.docfiscal.client.wizard.ConfiguracaoBancoDadosView;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

public class Portal {

	private static Portal INSTANCE = new Portal();

	private final AppMain main = new AppMain();
	private final AppHeader header = new AppHeader();
	private final AppFooter footer = new AppFooter();
	private Widget widgetCurrent;
	/**
	 * The first widget ever added; its name marks the start view for home.
	 */
	private Widget widgetBegin;

	private Portal() {

	}

	public void init() {
		header.addButtonPreviousHandler(new ButtonPreviousClickEvent.ButtonPreviousHandler() {
			@Override
			public void onButtonPreviousClick(ButtonPreviousClickEvent event) {
				History history = getHistory(widgetCurrent);
				if(ValidatorUtils.notNull(history)){
					Widget previous = history.getPrevious();
					if(ValidatorUtils.notNull(previous)){
						add(previous);
					}
				}
			}
		});
		
		loadView();
		
		header.btnLogs.setVisible(true);
		header.btnConfiguracao.setVisible(true);
		header.btnPrevious.setVisible(false);
		
		add(new VisaoGeralView());
	}
	
	private void loadView() {
		RootPanel.get().add(header);
		RootPanel.get().add(main);
		RootPanel.get().add(footer);
	}
	
	public void config() {
		header.btnLogs.setVisible(false);
		header.btnConfiguracao.setVisible(false);
		header.btnPrevious.setVisible(false);
		
		loadView();
		
		add(new ConfiguracaoBancoDadosView());
		// These run after add because add calls header.home, which shows the configuration and
		// logs buttons again for the first view.
		header.hideBtnConfiguracao(false);
		header.btnLogs.setVisible(false);
	}

	private History getHistory(Widget widget){
		if(widget instanceof History){
			return (History) widget;
		}
		throw new IllegalArgumentException("The widget not instance History");
	}
	
	public AppMain add(Widget widget) {
		if(ValidatorUtils.isNull(widgetBegin)){
			widgetBegin = widget;
		}
		
		History history = getHistory(widget);
		
		// Example: with VisaoGeralView added first, adding a view with another name calls
		// home(false), which shows Previous.
		header.home(getHistory(widgetBegin).getName().equals(history.getName()));
		
		widgetCurrent = widget;
		
		main.clear();
		main.add(widget);
		
		return main;
	}

	public static Portal get() {
		return INSTANCE;
	}
}
