/*
 * Dashboard tab that fills nine widgets with service status, each from its own request to a
 * configuracao method. The widgets cover activation date, document search date, internet
 * connectivity, service version, available version link, database and application times, DotNet
 * service status and socket port status. The constructor and the anchor click both call
 * atualizarView, which starts all the requests at once. Some replies also recolor labels, marking
 * time mismatches and inactive ports in red.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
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

public class GeralTabPaneView extends Composite {

	interface GeralTabPaneViewUiBinder extends
			UiBinder<Widget, GeralTabPaneView> {
	}

	private static GeralTabPaneViewUiBinder uiBinder = GWT
			.create(GeralTabPaneViewUiBinder.class);

	@UiField
	protected Label dataAtivacao;

	@UiField
	protected Label dataBuscaDoc;

	@UiField
	protected Label conexaoInternet;

	@UiField
	protected Label versaoServico;

	@UiField
	protected Anchor versaoDisponivel;

	@UiField
	protected Label horaBancoDados;

	@UiField
	protected Label horaDocFiscal;

	@UiField
	protected Label servicoDotNet;

	@UiField
	protected Label statusPortaSocketServicosEmail;

	@UiField
	protected Anchor anchor;

	public GeralTabPaneView() {
		initWidget(uiBinder.createAndBindUi(this));
		this.atualizarView();
	}

	/**
	 * Starts the eight fill requests one after another without waiting. Each reply updates only
	 * its own widget, and replies may arrive in any order. The static counter in DocFiscalService
	 * keeps the loading indicator up until the last request closes.
	 */
	public void atualizarView() {
		preencherDataAtivacao();
		preencherDataBuscaDocs();
		preencherPossuiConexaoInternet();
		preencherVersaoServico();
		preencherVersaoDisponivel();
		preencherHorarios();
		preencherStatusServicoDotNet();
		preencherStatusPortaSocketServicosEmail();
	}

	private void preencherDataAtivacao() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"recuperarDataAtivacao");

		service.post(null, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				String informacao = event.getModel().getStr("resultado");
				// A result of "0" is shown as SERVIÇOS INATIVOS, and any other value is shown as
				// received.
				if (informacao.equals("0")) {
					informacao = "SERVIÇOS INATIVOS";
				}
				dataAtivacao.setText(informacao);
			}

			// When this request fails, the label keeps what it showed before. The same holds for
			// every other empty onException handler in this class.
			@Override
			public void onException(PCFException error) {

			}
		});
	}

	private void preencherDataBuscaDocs() {

		DocFiscalService service = new DocFiscalService("configuracao",
				"recuperarDataBuscaDocs");

		service.post(null, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				String data = event.getModel().getStr("data");
				dataBuscaDoc.setText(data);
			}

			@Override
			public void onException(PCFException error) {

			}
		});
	}

	private void preencherPossuiConexaoInternet() {
		// The placeholder is set before the request so it shows until the reply arrives. It stays
		// on screen if the request fails.
		conexaoInternet.setText("Testando...");

		DocFiscalService service = new DocFiscalService("configuracao",
				"possuiConexaoInternet");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				// A true result shows Sim and a false result shows Não.
				conexaoInternet.setText(event.getModel().getBoo("resultado") ? "Sim"
						: "Não");
			}

			@Override
			public void onException(PCFException error) {

			}
		});
	}

	private void preencherVersaoServico() {

		DocFiscalService service = new DocFiscalService("configuracao",
				"recuperarVersaoServico");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				versaoServico.setText(event.getModel().getStr("resultado"));
			}

			@Override
			public void onException(PCFException error) {

			}
		});
	}

	private void preencherVersaoDisponivel() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"recuperarVersaoDisponivel");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				Model model = event.getModel();

				// The link points at the url from the reply, is labelled with versao and opens in
				// a new browser tab or window.
				versaoDisponivel.setHref(model.getStr("url"));
				versaoDisponivel.setText(model.getStr("versao"));
				versaoDisponivel.setTarget("_blank");
			}

			@Override
			public void onException(PCFException error) {

			}
		});

	}

	private void preencherHorarios() {

		DocFiscalService service = new DocFiscalService("configuracao",
				"recuperarHora");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {

				horaDocFiscal.setText(event.getModel().getStr("horaDocfiscal"));
				horaBancoDados.setText(event.getModel().getStr("horaBancoDados"));

				// Compares the two times as displayed strings. Any difference, for example 10:15
				// against 10:16, paints both red. Equal text paints both black, which also clears
				// red left by an earlier refresh.
				if (!horaDocFiscal.getText().equals(horaBancoDados.getText())) {
					horaDocFiscal.getElement().getStyle()
							.setProperty("color", "#FF0000");
					horaBancoDados.getElement().getStyle()
							.setProperty("color", "#FF0000");
				} else {
					horaDocFiscal.getElement().getStyle()
							.setProperty("color", "#000000");
					horaBancoDados.getElement().getStyle()
							.setProperty("color", "#000000");
				}
			}

			@Override
			public void onException(PCFException error) {

			}
		});
	}

	private void preencherStatusServicoDotNet() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"validarServicoDotNet");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				servicoDotNet.setText(event.getModel().getStr("info"));
			}

			@Override
			public void onException(PCFException error) {
				// Unlike the silent handlers above, a failure here replaces the label with an
				// error message.
				servicoDotNet.setText("Erro ao validar serviço DotNet!");
			}
		});
	}

	private void preencherStatusPortaSocketServicosEmail() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"obterStatusPortaSocketServicosEmail");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				String portaEmail = event.getModel().getStr(
						"mensagemPortaSocketEmail");
				String portaServicos = event.getModel().getStr(
						"mensagemPortaSocketServidor");

				// The text is the server port message, then the e-mail port message, as in ATIVA /
				// INATIVA. If the word INATIVA appears anywhere in the combined text the label
				// turns red, and otherwise black.
				statusPortaSocketServicosEmail.setText(portaServicos + " / "
						+ portaEmail);

				if (statusPortaSocketServicosEmail.getText().contains(
						"INATIVA")) {
					statusPortaSocketServicosEmail.getElement().getStyle()
							.setProperty("color", "#FF0000");
				} else {
					statusPortaSocketServicosEmail.getElement().getStyle()
							.setProperty("color", "#000000");
				}

			}

			@Override
			public void onException(PCFException error) {
				statusPortaSocketServicosEmail
						.setText("Erro ao obter portas de socket!");
			}
		});
	}

	/**
	 * This view has no notification flag. The success message appears as soon as the requests are
	 * sent, without waiting for any reply, and failed requests show no error notification.
	 */
	@UiHandler("anchor")
	void onBtnAtualizarClick(ClickEvent event) {
		atualizarView();
		Notification.success("Dados Atualizados!");
	}

}
