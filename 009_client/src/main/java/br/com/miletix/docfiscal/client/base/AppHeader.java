/*
 * Renders the top bar with configuration, log-export and Previous buttons. A Previous click
 * becomes a ButtonPreviousClickEvent on a private handler manager, and whoever registered through
 * addButtonPreviousHandler decides what to show. Portal toggles the buttons through home and
 * hideBtnConfiguracao and also sets the button fields directly.
 */
package br.com.miletix.docfiscal.client.base;

import br.com.miletix.docfiscal.client.base.event.ButtonPreviousClickEvent;
import br.com.miletix.docfiscal.client.base.event.HasButtonsClickHandlers;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class AppHeader extends Composite implements HasButtonsClickHandlers  {

	private static AppHeaderUiBinder uiBinder = GWT.create(AppHeaderUiBinder.class);
	
	interface AppHeaderUiBinder extends UiBinder<Widget, AppHeader> {
	}
	
	@UiField	protected Button btnConfiguracao;
	@UiField	protected Button btnLogs;
	@UiField	protected Button btnPrevious;
	
	private HandlerManager eventBus = new HandlerManager(this);

	public AppHeader() {
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	@UiHandler("btnConfiguracao")
	void onConfiguracaoClick(ClickEvent event) {
		btnConfiguracao.setVisible(false);
		
		// ConfiguracaoMenuView must implement History, since Portal.add throws
		// IllegalArgumentException for any other widget.
		Portal.get().add(new ConfiguracaoMenuView());
	}
	
	@UiHandler("btnLogs")
	void onLogsClick(ClickEvent event) {
		// The URL is built from the host page base, and the second argument names the window that
		// opens.
		Window.open(GWT.getHostPageBaseURL() + "services/configuracao/log.zip", "Exportação Logs", "");
	}
	
	@UiHandler("btnPrevious")
	void onPreviousClick(ClickEvent event) {
		eventBus.fireEvent(new ButtonPreviousClickEvent());
	}

	@Override
	public HandlerRegistration addButtonPreviousHandler(ButtonPreviousClickEvent.ButtonPreviousHandler handler) {
		return eventBus.addHandler(ButtonPreviousClickEvent.getType(), handler);
	}
	
	/**
	 * b true marks the start view: configuration and logs shown, Previous hidden; false reverses
	 * all three.
	 */
	public void home(boolean b) {
		btnConfiguracao.setVisible(b);
		btnLogs.setVisible(b);
		btnPrevious.setVisible(!b);
	}
	
	/**
	 * Visibility equals the argument, so false hides the button.
	 */
	public void hideBtnConfiguracao(Boolean boo){
		btnConfiguracao.setVisible(boo);
	}

}
