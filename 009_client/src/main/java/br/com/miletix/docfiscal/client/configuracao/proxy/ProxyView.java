/*
 * Edits four proxy settings (user, address, port and password), stored under configuration keys
 * that begin with servidor.proxy.configuracao. The constructor binds the template and loads the
 * values from the configuration service; setModel fills the same boxes from a model supplied by a
 * parent, and getModel reads them back under the same keys. clearField resets the boxes without
 * contacting the server.
 */
package br.com.miletix.docfiscal.client.configuracao.proxy;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.passwordtextboxlabel.PasswordTextBoxLabel;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ProxyView extends Composite {

	@UiField
	protected TextBoxLabel usuarioProxy;

	@UiField
	protected TextBoxLabel enderecoProxy;

	@UiField
	protected TextBoxLabel portaProxy;

	/**
	 * This is a password box, but its text goes into getModel in the same way as the other three
	 * values.
	 */
	@UiField
	protected PasswordTextBoxLabel senhaProxy;

	interface ProxyViewUiBinder extends UiBinder<Widget, ProxyView> {
	}

	private static ProxyViewUiBinder uiBinder = GWT.create(ProxyViewUiBinder.class);

	public ProxyView() {
		initWidget(uiBinder.createAndBindUi(this));

		init();
	}

	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				// Uses the same four keys as setModel, so either path leaves the boxes in the same
				// state for the same reply.
				usuarioProxy.setText(event.getModel().getStr("servidor.proxy.configuracao.usuario"));
				senhaProxy.setText(event.getModel().getStr("servidor.proxy.configuracao.senha"));
				portaProxy.setText(event.getModel().getStr("servidor.proxy.configuracao.porta"));
				enderecoProxy.setText(event.getModel().getStr("servidor.proxy.configuracao.endereco"));
			}

			@Override
			public void onException(PCFException error) {
				// A failed load shows the error's message and leaves the boxes unchanged.
				Notification.error(error.getMessage());
			}
		});
	}

	public void clearField() {

		usuarioProxy.reset();
		senhaProxy.reset();
		portaProxy.reset();
		enderecoProxy.reset();
	}

	public void setModel(Model model) {

		usuarioProxy.setText(model.getStr("servidor.proxy.configuracao.usuario"));
		senhaProxy.setText(model.getStr("servidor.proxy.configuracao.senha"));
		portaProxy.setText(model.getStr("servidor.proxy.configuracao.porta"));
		enderecoProxy.setText(model.getStr("servidor.proxy.configuracao.endereco"));
	}

	public Model getModel() {

		// A new model on each call, holding only these four keys; the port goes in as text,
		// exactly as typed.
		Model model = new Model();

		model.add("servidor.proxy.configuracao.usuario", usuarioProxy.getText());
		model.add("servidor.proxy.configuracao.senha", senhaProxy.getText());
		model.add("servidor.proxy.configuracao.porta", portaProxy.getText());
		model.add("servidor.proxy.configuracao.endereco", enderecoProxy.getText());

		return model;
	}
}
