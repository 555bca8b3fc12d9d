/*
 * Shows total RAM, CPU core count and thread count, read from one reply of the
 * configuracao/calculoThreadProcessamentoNFe service. The constructor loads the values silently.
 * Clicking the anchor sets avisarAtualizacao and reloads, after which each reload ends with a
 * success or error notification.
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

public class HardwareTabPaneView extends Composite {

	interface NfeTabPaneViewUiBinder extends
			UiBinder<Widget, HardwareTabPaneView> {
	}

	private static NfeTabPaneViewUiBinder uiBinder = GWT
			.create(NfeTabPaneViewUiBinder.class);

	@UiField
	protected Label totalMemoriaRam;

	@UiField
	protected Label totalNucleoCpu;

	@UiField
	protected Label totalThreads;

	@UiField
	protected Anchor anchor;

	/**
	 * False during the constructor's load, so the first fill is silent. Once a click sets it, it
	 * stays true for every later reload.
	 */
	private boolean avisarAtualizacao;

	public HardwareTabPaneView() {
		initWidget(uiBinder.createAndBindUi(this));
		atualizarView();
	}

	private void atualizarView() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"calculoThreadProcessamentoNFe");

		// Posts with null parameters. Each label is set from the reply key that matches its field
		// name. On failure the three labels keep their previous text.
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				totalMemoriaRam.setText(event.getModel().getStr(
						"totalMemoriaRam"));
				totalNucleoCpu.setText(event.getModel()
						.getStr("totalNucleoCpu"));
				totalThreads.setText(event.getModel().getStr("totalThreads"));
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
	 * Sets the flag before reloading so the callbacks, which run later, report the outcome.
	 */
	@UiHandler("anchor")
	void onBtnAtualizarClick(ClickEvent event) {
		avisarAtualizacao = true;
		atualizarView();
	}

}
