/*
 * Edits the web service settings for one state and environment: choosing either in the two
 * dropdowns fetches the matching addresses, which EnderecosView then shows and edits. Loading runs
 * in onAttach rather than the constructor, so both startup requests are sent each time the view is
 * attached. getModel merges the current selection with the address fields into a caller's model,
 * and isValid checks that three directory boxes hold distinct texts. As a History entry it gives
 * its name and supplies the configuration menu as the screen to go back to.
 */
package br.com.miletix.docfiscal.client.configuracao.nfe;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.docfiscal.client.configuracao.nfe.ws.EnderecosView;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.docfiscal.client.ui.communication.DocFiscalCommHandler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoNfeView extends Composite implements History {

	@Override
	public String getName() {
		return "Configuração do Certificado";
	}

	@Override
	public Widget getPrevious() {
		// Builds a new menu on each call, so going back does not restore the state of an earlier
		// menu instance.
		return new ConfiguracaoMenuView();
	}

	interface ConfiguracaoNfceViewUiBinder extends UiBinder<Widget, ConfiguracaoNfeView> {
	}

	private static ConfiguracaoNfceViewUiBinder uiBinder = GWT.create(ConfiguracaoNfceViewUiBinder.class);

	@UiField
	protected TextBoxLabel diretorioNfceLeitura;

	@UiField
	protected TextBoxLabel diretorioNfceRetorno;

	@UiField
	protected TextBoxLabel diretorioNfceContingencia;

	@UiField
	protected EnderecosView enderecosView;

	@UiField
	protected Select ambienteSelect;

	@UiField
	protected Select estadoSelect;

	public ConfiguracaoNfeView() {
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	protected void onAttach() {
		super.onAttach();

		initDiretorios();
		initWebservices();

		// One handler serves both selects, so a change to either re-runs the lookup with the
		// current pair of values from getWebservicesModel.
		ChangeHandler changeHandler = new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				initWebservices();
			}
		};

		estadoSelect.addChangeHandler(changeHandler);
		ambienteSelect.addChangeHandler(changeHandler);
	}

	private void initDiretorios() {

		DocFiscalService service = new DocFiscalService("configuracao", "obterCaminhosPastas");

		service.post(null, new DocFiscalCommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				event.getModel();
			}
		});
	}

	private void initWebservices() {

		DocFiscalService service = new DocFiscalService("configuracao", "listarWebservices");

		service.post(getWebservicesModel(), new DocFiscalCommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				// Overwrites all nine address boxes with the reply, replacing any edits made for
				// the previous selection.
				enderecosView.popularView(event.getModel());
			}
		});
	}

	public void clearField() {

		diretorioNfceLeitura.reset();
		diretorioNfceRetorno.reset();
		diretorioNfceContingencia.reset();

		ambienteSelect.load();
		estadoSelect.load();
	}

	public void getModel(Model model) {

		// The selection keys go in first and the address keys after; the two key sets do not
		// overlap.
		model.putAll(getWebservicesModel());

		enderecosView.putAllToModel(model);
	}

	private Model getWebservicesModel() {
		Model model = Models.newModel();
		model.add("estado", estadoSelect.getValueItem());
		model.add("ambiente", ambienteSelect.getValueItem());
		// The service code is the fixed string "2", the same in address lookups and in saved
		// models.
		model.add("servico", "2");

		return model;
	}

	public String getInvalidMessage() {
		return "Os diretório 'aguardando processamento', 'em processamento', 'aguardando retorno', "
				+ "'processado' devem ser diferentes um do outro";
	}

	public boolean isValid() {
		String diretorioLeitura = diretorioNfceLeitura.getText();
		String diretorioRetorno = diretorioNfceRetorno.getText();
		String diretorioContingencia = diretorioNfceContingencia.getText();

		// Compares each of the three pairs with case-sensitive String.equals; for example leitura
		// "a", retorno "b", contingencia "a" fails on the second test and returns false.
		return !diretorioLeitura.equals(diretorioRetorno) && !diretorioLeitura.equals(diretorioContingencia)
				&& !diretorioContingencia.equals(diretorioRetorno);
	}
}
