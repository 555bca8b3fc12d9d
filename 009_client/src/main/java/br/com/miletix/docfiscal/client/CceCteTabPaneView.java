/*
 * Shows two counters, approved and rejected, read from the configuracao/consultarTotalCceCte
 * service into two labels. The constructor loads them silently. Clicking the anchor sets
 * avisarAtualizacao and reloads, so every reload after the first click ends with a notification of
 * success or failure.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Label;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class CceCteTabPaneView extends Composite {

	interface CceCteTabPaneViewUiBinder extends
			UiBinder<Widget, CceCteTabPaneView> {
	}

	private static CceCteTabPaneViewUiBinder uiBinder = GWT
			.create(CceCteTabPaneViewUiBinder.class);

	@UiField
	protected Label cceAprovada;

	@UiField
	protected Label cceReprovada;

	/**
	 * Stays false during the load started by the constructor, so that load never notifies. It is
	 * set only by a click and never reset.
	 */
	private boolean avisarAtualizacao;

	public CceCteTabPaneView() {
		initWidget(uiBinder.createAndBindUi(this));
		atualizarView();
	}

	private void atualizarView() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"consultarTotalCceCte");

		// Sends an empty model as parameters and reads the reply by key. On failure both labels
		// keep whatever text they already had.
		service.post(Models.newModel(), new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				cceReprovada.setText(event.getModel().getStr("cceCteReprovada"));
				cceAprovada.setText(event.getModel().getStr("cceCteAprovada"));
				if (avisarAtualizacao) {
					Notification.display("Dados Atualizados!");
				}
			}

			@Override
			public void onException(PCFException error) {
				if (avisarAtualizacao) {
					Notification.error("Erro ao atualizar os dados!");
				}
			}
		});
	}

	/**
	 * Runs when the template element bound to the name anchor is clicked. The flag must be set
	 * before the request is sent so the callback sees it.
	 */
	@UiHandler("anchor")
	void onBtnAtualizarClick(ClickEvent event) {
		avisarAtualizacao = true;
		atualizarView();
	}

}
