/*
 * Wraps ProxyView as a navigable configuration screen and wires the shared toolbar's save and
 * clean events to it. On construction it requests the stored configuration and hands the reply to
 * ProxyView.setModel, which fills the same fields that ProxyView's own init also fills from that
 * service. Saving reads the four proxy values through getModel and posts them to the configuration
 * save service; cleaning only clears the fields.
 */
package br.com.miletix.docfiscal.client.configuracao.proxy;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionCleanClickEvent;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionSaveClickEvent;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoProxyView extends Composite implements History {

	@UiField
	protected ProxyView proxy;

	interface ConfiguracaoProxyViewUiBinder extends UiBinder<Widget, ConfiguracaoProxyView> {
	}

	private static ConfiguracaoProxyViewUiBinder uiBinder = GWT.create(ConfiguracaoProxyViewUiBinder.class);

	public ConfiguracaoProxyView() {
		initWidget(uiBinder.createAndBindUi(this));

		init();
	}

	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				proxy.setModel(event.getModel());
			}

			@Override
			public void onException(PCFException error) {

			}
		});
	}

	@Override
	public String getName() {
		return "configuracaoProxy";
	}

	@Override
	public Widget getPrevious() {
		return new ConfiguracaoMenuView();
	}

	/**
	 * Both handlers bind to the same toolbar field; UiBinder chooses between them by the event
	 * type, save or clean.
	 */
	@UiHandler("toobarAction")
	void onToobarActionSaveClickHandler(ToobarActionSaveClickEvent event) {

		DocFiscalService service = new DocFiscalService("configuracao", "salvarConfiguracao");

		Model model = getModel();

		service.post(model, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				// A reply with return false shows nothing, so only a true result confirms the save
				// to the user.
				if (event.getModel().getBoo("return")) {
					Notification.success("Salvo com sucesso!");
				}
			}

			@Override
			public void onException(PCFException error) {
				Notification.error("Não foi possível salvar as configurações.");
			}
		});
	}

	@UiHandler("toobarAction")
	void onToobarActionCleanClickHandler(ToobarActionCleanClickEvent event) {
		// Clearing is local only; the server keeps the old proxy settings until the next save.
		proxy.clearField();
		Notification.warning("Os Campos foram limpos.");
	}

	public Model getModel() {
		return proxy.getModel();
	}

}
