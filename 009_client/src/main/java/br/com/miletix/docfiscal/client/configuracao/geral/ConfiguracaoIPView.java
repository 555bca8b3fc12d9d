/*
 * Edits the IP setting stored under servidor.configuracao.geral.ipnfe through a single select. The
 * constructor posts to obterConfiguracoes and selects the returned value. getModel contributes the
 * key only after that reply arrives, so a save made earlier leaves the setting out of the request.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoIPView extends Composite {

	private static ConfiguracaoIPUiBinder uiBinder = GWT.create(ConfiguracaoIPUiBinder.class);

	@UiField
	protected Select ipSelect;

	/**
	 * Set once by a successful load and never reset, including by clearField.
	 */
	private boolean ipCarregado = false;

	interface ConfiguracaoIPUiBinder extends UiBinder<Widget, ConfiguracaoIPView> {
	}

	private void init() {
		// On a request failure the error is shown and the select keeps whatever it had.
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
		service.post(null, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				ConfiguracaoIPView.this.ipSelect.setSelectedValue(event.getModel().getStr("servidor.configuracao.geral.ipnfe"));
				ConfiguracaoIPView.this.ipCarregado = true;
			}

			@Override
			public void onException(PCFException error) {
				Notification.error(error.getMessage());
			}
		});
	}

	public ConfiguracaoIPView() {
		this.initWidget(ConfiguracaoIPView.uiBinder.createAndBindUi(this));
		this.init();
	}

	public void clearField() {
		// Clearing does not touch ipCarregado, so a later save still writes whatever the cleared
		// select returns.
		this.ipSelect.clear();
	}

	public void getModel(final Model model) {
		// Saves the selected option's "value" entry as a string, once the stored setting has loaded.
		if (this.ipCarregado) {
			model.add("servidor.configuracao.geral.ipnfe", this.ipSelect.getValue().getStr("value"));
		}
	}
}
