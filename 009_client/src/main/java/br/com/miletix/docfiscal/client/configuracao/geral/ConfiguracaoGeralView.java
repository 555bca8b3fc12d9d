/*
 * Hosts the general settings page, built from seven sub-views that each load their own stored
 * values and write their own keys into a shared Model. The toolbar's save event gathers those keys
 * through getModel and posts them to configuracao/salvarConfiguracao. Its clean event calls
 * clearField on every sub-view. As a History entry the page names itself "configuracaoGeral" and
 * points back to a fresh configuration menu view.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.docfiscal.client.configuracao.ToobarAction;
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

public class ConfiguracaoGeralView extends Composite implements History {

	private static ConfiguracaoGeralViewUiBinder uiBinder = GWT.create(ConfiguracaoGeralViewUiBinder.class);

	@UiField
	ToobarAction toobarAction;

	@UiField
	protected DiretoriosDistribuicaoView diretoriosDistribuicaoView;
	@UiField
	protected IntervalosView intervalosView;
	@UiField
	protected ServicoAtivoView servicoAtivoView;
	@UiField
	protected SchedulerView schedulerView;
	@UiField
	protected FormacaoLoteView formacaoLoteView;
	@UiField
	protected AssinaturaCertificadoView assinaturaCertificadoView;
	@UiField
	protected ConfiguracaoIPView configuracaoIPView;

	interface ConfiguracaoGeralViewUiBinder extends UiBinder<Widget, ConfiguracaoGeralView> {
	}

	public ConfiguracaoGeralView() {
		this.initWidget(ConfiguracaoGeralView.uiBinder.createAndBindUi(this));
	}

	@Override
	public Widget getPrevious() {
		// A new menu instance is built on each call rather than reused.
		return new ConfiguracaoMenuView();
	}

	@Override
	public String getName() {
		return "configuracaoGeral";
	}

	@UiHandler("toobarAction")
	void onToobarActionSaveClickHandler(final ToobarActionSaveClickEvent event) {
		DocFiscalService service = new DocFiscalService("configuracao", "salvarConfiguracao");
		// The model reflects whatever the fields hold right now; the IP key is left out if that
		// sub-view has not finished loading.
		Model model = this.getModel();

		service.post(model, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				Model model = event.getModel();

				// The reply's "return" flag picks the notice: true shows success, and false shows
				// the server's "errorMessage" text.
				if (model.getBoo("return")) {
					Notification.success("Salvo com sucesso!");
				} else {
					Notification.error(model.getStr("errorMessage"));
				}
			}

			@Override
			public void onException(PCFException error) {
				// A failed request shows the exception's details instead.
				Notification.error(error.getDetails());
			}
		});
	}

	@UiHandler("toobarAction")
	void onToobarActionCleanClickHandler(final ToobarActionCleanClickEvent event) {
		this.diretoriosDistribuicaoView.clearField();
		this.intervalosView.clearField();
		this.servicoAtivoView.clearField();
		this.schedulerView.clearField();
		this.formacaoLoteView.clearField();
		this.assinaturaCertificadoView.clearField();
		this.configuracaoIPView.clearField();
		
		Notification.warning("Os Campos foram limpos.");
	}
	
	public Model getModel() {
		// Each sub-view adds its keys to this one instance, in the order below.
		Model model = new Model();

		this.diretoriosDistribuicaoView.getModel(model);
		this.intervalosView.getModel(model);
		this.servicoAtivoView.getModel(model);
		this.schedulerView.getModel(model);
		this.formacaoLoteView.getModel(model);
		this.assinaturaCertificadoView.getModel(model);
		this.configuracaoIPView.getModel(model);

		return model;
	}
}
