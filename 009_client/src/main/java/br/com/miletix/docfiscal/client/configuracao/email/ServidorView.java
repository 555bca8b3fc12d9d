/*
 * Email-server settings panel: on construction it asks the "configuracao" service for the stored
 * settings and fills the text boxes and checkboxes through setupInfo, and getModel reads the same
 * widgets back into a Model under the same keys. The test button posts that Model to
 * "validarEnviarEmailTeste" and shows the outcome as a notification. The public
 * carregarConfiguracao(Model) reloads the stored settings and then lets a caller's Model override
 * the SMTP host, the port and the three flags. Every load is asynchronous, so widget values change
 * only after the server reply arrives.
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.helpbox.HelpBoxView;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.passwordtextboxlabel.PasswordTextBoxLabel;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.ui.icheck.Checkbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ServidorView extends Composite {

	interface ServidorViewUiBinder extends UiBinder<Widget, ServidorView> {
	}

	private static ServidorViewUiBinder uiBinder = GWT
			.create(ServidorViewUiBinder.class);

	/**
	 * These fields are null until createAndBindUi runs in the constructor, and each name must
	 * match a ui:field in the template or binding fails.
	 */
	@UiField
	protected TextBoxLabel usuarioEmail;
	@UiField
	protected PasswordTextBoxLabel senhaEmail;
	
	@UiField
	protected TextBoxLabel dominioEmail;
	
	@UiField
	protected TextBoxLabel nomeRemetente;
	
	@UiField
	protected TextBoxLabel emailRemetente;
	
	@UiField
	protected TextBoxLabel servidorSmtp;

	@UiField
	protected TextBoxLabel portaEmail;

	@UiField
	protected TextBoxLabel emailParaResposta;
	
	@UiField
	protected TextBoxLabel emailCopia;

	@UiField
	protected Checkbox autenticacaoSmtp;

	@UiField
	protected Checkbox ativarSsl;

	@UiField
	protected Checkbox ativarTls;

	@UiField
	protected HelpBoxView helpBoxView;
	public ServidorView() {
		// Binding has to come before init, because init uses helpBoxView and the later callbacks
		// write into the bound fields.
		initWidget(uiBinder.createAndBindUi(this));
		init();
	}

	private void init() {
		// The request only starts here, so the help box is set up at once and the form stays at
		// its template defaults until the reply arrives.
		carregarConfiguracao();
		helpBoxView.init("SSL & TLS", new HelpSslTlsView());

	}

	private void carregarConfiguracao() {

		// A null body asks for the whole stored configuration, and the reply is passed unfiltered
		// to setupInfo.
		DocFiscalService service = new DocFiscalService("configuracao",
				"obterConfiguracoes");
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {

				setupInfo(event.getModel());

			}

			@Override
			public void onException(PCFException exception) {
				// On failure no field is touched, so the form keeps whatever values it had before.
				Notification.error("Erro ao carregar configurações: " + exception.getDetails());
			}

		});

	}

	/**
	 * Runs the same fetch, then applies param on top of the stored values once the reply arrives.
	 */
	public void carregarConfiguracao(final Model param) {
		

		DocFiscalService service = new DocFiscalService("configuracao",
				"obterConfiguracoes");
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {

				setupInfo(event.getModel());

				// A null or empty param leaves only the stored values. Otherwise the five keys
				// below are read from param whether present or not, so param wins over the stored
				// settings for those five, including any key it lacks.
				if(!ValidatorUtils.notNull(param) || param.isEmpty()) return;
				servidorSmtp.setText(param.getStr("servidor.email.configuracao.smtp.host"));
				portaEmail.setText(param.getStr("servidor.configuracao.email.smtp.porta"));
				// new Boolean(String) is true only for "true" in any letter case; null or any
				// other text gives false.
				autenticacaoSmtp.setValue(new Boolean(param.getStr("servidor.email.configuracao.smtp.auth")));
				ativarSsl.setValue(new Boolean(param.getStr("servidor.email.configuracao.ssl")));
				ativarTls.setValue(new Boolean(param.getStr("servidor.email.configuracao.tls")));

			}

			@Override
			public void onException(PCFException exception) {
				Notification.error("Erro ao carregar configurações: " + exception.getDetails());
			}

		});

	}

	/**
	 * The test sends what is currently typed, not the saved settings, so values can be tried
	 * before they are stored.
	 */
	@UiHandler("btnTestar")
	void onBtnTestarClick(ClickEvent event) {
		DocFiscalService serviceValidar = new DocFiscalService("configuracao",
				"validarEnviarEmailTeste");
		
		Model model = Models.newModel();
		getModel(model);
		
		serviceValidar.post(model, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				
				// A false "return" means the server handled the request but the test failed, and
				// its "mensagem" text is shown as the error.
				if(event.getModel().getBoo("return"))
					Notification
							.success("Teste realizado com sucesso! Verifique a caixa de entrada do e-mail rementente.");
				else 
				Notification
				.error(event.getModel().getStr("mensagem"));	
				
			}

			@Override
			public void onException(PCFException exception) {
				
				// Transport or server exceptions are reported as an invalid configuration,
				// separately from a failed test.
				Notification.error("Configuração inválida: " + exception.getDetails());
				

			}

		});

		

	}

	
	/**
	 * The keys must stay identical to those in getModel for a load and save round trip to hit the
	 * same entries. The port key uses the "servidor.configuracao.email" order, and getModel uses
	 * that same order.
	 */
	public void setupInfo(Model model) {
		
		usuarioEmail.setText(model.getStr("servidor.email.configuracao.usuario"));
		senhaEmail.setText(model.getStr("servidor.email.configuracao.senha"));
		nomeRemetente.setText(model.getStr("servidor.email.configuracao.nomeremetente"));
		emailRemetente.setText(model.getStr("servidor.email.configuracao.emailremetente"));
		dominioEmail.setText(model.getStr("servidor.email.configuracao.dominio"));
		emailParaResposta.setText(model.getStr("servidor.email.configuracao.emailresposta"));
		emailCopia.setText(model.getStr("servidor.email.configuracao.emailcopia"));
		servidorSmtp.setText(model.getStr("servidor.email.configuracao.smtp.host"));
		portaEmail.setText(model.getStr("servidor.configuracao.email.smtp.porta"));
		// Flags arrive as strings. "TRUE" checks the box, while an absent key or "1" leaves it
		// unchecked.
		autenticacaoSmtp.setValue(new Boolean(model.getStr("servidor.email.configuracao.smtp.auth")));
		ativarSsl.setValue(new Boolean(model.getStr("servidor.email.configuracao.ssl")));
		ativarTls.setValue(new Boolean(model.getStr("servidor.email.configuracao.tls")));
	}

	/**
	 * Only resets the widgets locally. Nothing is sent to the server, and all three checkboxes end
	 * up unchecked.
	 */
	public void clearfield() {
		usuarioEmail.reset();
		senhaEmail.reset();
		nomeRemetente.reset();
		emailRemetente.reset();
		servidorSmtp.reset();
		dominioEmail.reset();
		portaEmail.reset();
		emailParaResposta.reset();
		emailCopia.reset();
		autenticacaoSmtp.setValue(false);
		ativarSsl.setValue(false);
		ativarTls.setValue(false);
	}

	/**
	 * Fills the caller's Model instead of returning one. The checkbox states are added as their
	 * getValue() results, while setupInfo reads them back with getStr and parses the text.
	 */
	public void getModel(Model model) {
		model.add("servidor.email.configuracao.usuario", usuarioEmail.getText());
		model.add("servidor.email.configuracao.senha",	senhaEmail.getText());
		model.add("servidor.email.configuracao.nomeremetente",	nomeRemetente.getText());
		model.add("servidor.email.configuracao.emailremetente",	emailRemetente.getText());
		model.add("servidor.email.configuracao.smtp.host",	servidorSmtp.getText());
		model.add("servidor.email.configuracao.dominio",dominioEmail.getText());
		model.add("servidor.configuracao.email.smtp.porta",portaEmail.getText());
		model.add("servidor.email.configuracao.emailresposta",emailParaResposta.getText());
		model.add("servidor.email.configuracao.emailcopia",emailCopia.getText());
		model.add("servidor.email.configuracao.smtp.auth",autenticacaoSmtp.getValue());
		model.add("servidor.email.configuracao.ssl",ativarSsl.getValue());
		model.add("servidor.email.configuracao.tls",ativarTls.getValue());
	}

	
}
