/*
 * Provides a save/clear toolbar whose button clicks are turned into toolbar events. Clicking save
 * or clear fires a new ToobarActionSaveClickEvent or ToobarActionCleanClickEvent on a private
 * HandlerManager, and listeners subscribe through addSaveClickHandler and addCleanClickHandler.
 * Both paths obtain the manager through getEventBus, which creates it on first use with this
 * toolbar as source.
 */
package br.com.miletix.docfiscal.client.configuracao;

import br.com.miletix.docfiscal.client.configuracao.events.HasToobarActionHandlers;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionCleanClickEvent;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionSaveClickEvent;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.components.Button;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ToobarAction extends Composite implements HasToobarActionHandlers {

	interface ToobarAcoesUiBinder extends UiBinder<Widget, ToobarAction> {
	}

	private static ToobarAcoesUiBinder uiBinder = GWT.create(ToobarAcoesUiBinder.class);

	@UiField
	Button btnSalvar;

	@UiField
	Button btnLimpar;
	
	/**
	 * Stays null until getEventBus first runs; code should go through that method, not read the
	 * field directly.
	 */
	private HandlerManager eventBus;

	public ToobarAction() {
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	@UiHandler("btnSalvar")
	void onBtnSalvarClick(ClickEvent event) {
		// The DOM click is not forwarded; listeners receive only the toolbar event, fired with a
		// new instance per click.
		getEventBus().fireEvent(new ToobarActionSaveClickEvent());
	}

	@UiHandler("btnLimpar")
	void onBtnLimparClick(ClickEvent event) {
		getEventBus().fireEvent(new ToobarActionCleanClickEvent());
	}

	@Override
	public HandlerRegistration addSaveClickHandler(ToobarActionSaveClickEvent.ToobarActionSaveHandler handler) {
		return getEventBus().addHandler(ToobarActionSaveClickEvent.getType(), handler);
	}
	
	@Override
	public HandlerRegistration addCleanClickHandler(ToobarActionCleanClickEvent.ToobarActionCleanHandler handler) {
		return getEventBus().addHandler(ToobarActionCleanClickEvent.getType(), handler);
	}
	
	/**
	 * Lazy creation means registration and firing share one manager whichever runs first; clicks
	 * before any handler is added reach no one.
	 */
	public HandlerManager getEventBus() {
		if (ValidatorUtils.isNull(eventBus)) {
			eventBus = new HandlerManager(this);
		}
		
		return eventBus;
	}

}
