/*
 * Fills seven counter labels from one reply of the configuracao/consultarTotalCte service. Four
 * are plain: processed, approved, rejected and cancelled. Three carry the Scan suffix: processed,
 * approved and rejected. The constructor loads silently, while clicking the anchor sets
 * avisarAtualizacao and reloads with a success or error notification.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Anchor;
import br.com.miletix.pcf.gwt.core.ui.components.Label;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class CteTabPaneView extends Composite {

	interface CteTabPaneViewUiBinder extends UiBinder<Widget, CteTabPaneView> {
	}

	private static CteTabPaneViewUiBinder uiBinder = GWT
			.create(CteTabPaneViewUiBinder.class);

	@UiField
	protected Label cteProcessadaScan;

	@UiField
	protected Label cteAprovadaScan;

	@UiField
	protected Label cteReprovadaScan;

	@UiField
	protected Label cteProcessada;

	@UiField
	protected Label cteAprovada;

	@UiField
	protected Label cteReprovada;

	@UiField
	protected Label cteCancelada;

	@UiField
	protected Anchor anchor;

	/**
	 * False for the constructor's load, so the first fill shows no notification. Once a click sets
	 * it, it stays true for every later reload.
	 */
	private boolean avisarAtualizacao;

	public CteTabPaneView() {
		initWidget(uiBinder.createAndBindUi(this));
		atualizarView();
	}

	private void atualizarView() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"consultarTotalCte");

		// Posts with null parameters. Each label is set from the reply under a key equal to its
		// own field name, for example cteAprovadaScan. If the request fails, all seven labels keep
		// their previous text.
		service.post(null, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				cteReprovada.setText(event.getModel().getStr("cteReprovada"));
				cteAprovada.setText(event.getModel().getStr("cteAprovada"));
				cteProcessada.setText(event.getModel().getStr("cteProcessada"));
				cteCancelada.setText(event.getModel().getStr("cteCancelada"));
				cteReprovadaScan.setText(event.getModel().getStr(
						"cteReprovadaScan"));
				cteAprovadaScan.setText(event.getModel()
						.getStr("cteAprovadaScan"));
				cteProcessadaScan.setText(event.getModel().getStr(
						"cteProcessadaScan"));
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
	 * Marks the view as user-refreshed before reloading, so the callbacks report the outcome.
	 */
	@UiHandler("anchor")
	void onBtnAtualizarClick(ClickEvent event) {
		avisarAtualizacao = true;
		atualizarView();
	}

}
