/*
 * Shows five checkboxes, one per fiscal document service, and keeps them in step with the server
 * configuration. The constructor binds the template and calls init, which sets the labels and
 * requests the saved configuration; the success callback ticks each box from its key and sets the
 * loaded flag. A parent calls clearField to untick everything and getModel to copy the states
 * back, and getModel does nothing until that flag is set.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.ui.icheck.Checkbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ServicoAtivoView extends Composite {

	interface ServicoAtivoViewUiBinder extends UiBinder<Widget, ServicoAtivoView> {
	}

	private static ServicoAtivoViewUiBinder uiBinder = GWT.create(ServicoAtivoViewUiBinder.class);

	@UiField
	protected Checkbox nfeAtivo;

	@UiField
	protected Checkbox cceNfeAtivo;

	@UiField
	protected Checkbox cteAtivo;

	@UiField
	protected Checkbox cceCteAtivo;

	@UiField
	protected Checkbox mdfeAtivo;

	/**
	 * Set only by a successful load; it stays false after a failed request, and clearField does
	 * not touch it.
	 */
	private boolean carregado;

	public ServicoAtivoView() {
		// The template must be bound before init, because init writes into the @UiField checkboxes
		// that binding fills in.
		initWidget(uiBinder.createAndBindUi(this));

		init();
	}

	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");

		// Each checkbox gets its label text before the request, whatever its answer.
		nfeAtivo.setText("NF-e: Versão 4.00");
		cceNfeAtivo.setText("CC-e para NF-e: Versão 1.00");
		cteAtivo.setText("CT-e:  Versão 3.00");
		cceCteAtivo.setText("CC-e para CT-e:  Versão 1.00");
		mdfeAtivo.setText("MDF-e: Versão 3.00");

		// The call returns before the response, so the boxes keep their initial state until
		// onSuccess runs; on failure only an error notification is shown.
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				nfeAtivo.setValue(event.getModel().getBoo("servidor.configuracao.servicos.ativos.nfe"));
				cceNfeAtivo.setValue(event.getModel().getBoo("servidor.configuracao.servicos.ativos.cce.nfe"));
				cteAtivo.setValue(event.getModel().getBoo("servidor.configuracao.servicos.ativos.cte"));
				cceCteAtivo.setValue(event.getModel().getBoo("servidor.configuracao.servicos.ativos.cce.cte"));
				mdfeAtivo.setValue(event.getModel().getBoo("servidor.configuracao.servicos.ativos.mdfe"));
				// Set last, after every box holds the server value, so getModel only sends states
				// that came from the server or from the user.
				carregado = true;
			}

			@Override
			public void onException(PCFException error) {
				Notification.error(error.getMessage());
			}
		});
	}

	public void clearField() {

		// Unticks every box locally, with no request; if the load already finished, a later
		// getModel sends false for all five services.
		nfeAtivo.setValue(false);
		cceNfeAtivo.setValue(false);
		cteAtivo.setValue(false);
		cceCteAtivo.setValue(false);
		mdfeAtivo.setValue(false);
	}

	/**
	 * Once the configuration has loaded, writes the checkbox states into the caller's model
	 * under the same keys init reads, so a saved value comes back on the next load.
	 */
	public void getModel(Model model) {
		// Without this guard, saving before the load or after a failed one would write the
		// unloaded box states into the caller's model.
		if (!carregado) {
			return;
		}

		model.add("servidor.configuracao.servicos.ativos.nfe", nfeAtivo.getValue());
		model.add("servidor.configuracao.servicos.ativos.cce.nfe", cceNfeAtivo.getValue());
		model.add("servidor.configuracao.servicos.ativos.cte", cteAtivo.getValue());
		model.add("servidor.configuracao.servicos.ativos.cce.cte", cceCteAtivo.getValue());
		model.add("servidor.configuracao.servicos.ativos.mdfe", mdfeAtivo.getValue());
	}
}
