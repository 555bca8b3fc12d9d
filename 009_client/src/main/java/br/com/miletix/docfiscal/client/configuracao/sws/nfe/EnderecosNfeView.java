/*
 * Shows the NF-e web-service addresses for the chosen state, environment and contingency type, and
 * lets the user test the status service. When the widget is attached the state list loads; when it
 * finishes loading or changes, the contingency type for that state is fetched and written into its
 * select. Then the nine addresses are fetched and written into the text fields. Changing the
 * environment skips the contingency lookup and fetches addresses directly. The shared model field
 * holds the last address response plus the current selections and field text, and it is what the
 * verify button posts.
 */
package br.com.miletix.docfiscal.client.configuracao.sws.nfe;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.docfiscal.client.ui.communication.DocFiscalCommHandler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.components.events.SelectLoadCompleteEvent;
import br.com.miletix.pcf.gwt.ui.bootbox.Bootbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class EnderecosNfeView extends Composite {

	private static EnderecosNfeViewUiBinder uiBinder = GWT.create(EnderecosNfeViewUiBinder.class);
	@UiField
	protected Select ambienteSelect;
	@UiField
	protected Select estadoSelect;
	@UiField
	protected Select contingenciaSelect;
	@UiField
	protected TextBoxLabel inutilizacao;
	@UiField
	protected TextBoxLabel consultaProtocolo;
	@UiField
	protected TextBoxLabel statusServico;
	@UiField
	protected TextBoxLabel autorizacao;
	@UiField
	protected TextBoxLabel retAutorizacao;
	@UiField
	protected TextBoxLabel recepcaoEvento;
	@UiField
	protected TextBoxLabel download;
	@UiField
	protected TextBoxLabel consultaDest;
	@UiField
	protected TextBoxLabel consultaCadastro;

	/**
	 * Sent as "servico" in every request built by getEstadoModel.
	 */
	private static final String CODIGO_SERVICO = "1";
	/**
	 * Both services are created once and reused for every post this view makes.
	 */
	private final DocFiscalService serviceContingencia = new DocFiscalService("configuracao", "obterTipoContingenciaPorEstado");
	private final DocFiscalService serviceObterWS = new DocFiscalService("configuracao", "obterWs");

	/**
	 * Replaced by popularView on each address response; getModel writes the current selections and
	 * field text into this same instance.
	 */
	private Model model = Models.newModel();

	interface EnderecosNfeViewUiBinder extends UiBinder<Widget, EnderecosNfeView> {
	}

	public EnderecosNfeView() {
		initWidget(uiBinder.createAndBindUi(this));

		// Fetches addresses with the contingency value already selected; it does not ask for the
		// contingency type again.
		ambienteSelect.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				populateWsNfe(getModel());
			}
		});

		estadoSelect.addSelectLoadCompleteHandler(new SelectLoadCompleteEvent.SelectLoadCompleteHandler() {

			@Override
			public void onLoadComplete(SelectLoadCompleteEvent event) {
				// The addresses are requested once the contingency type for the state has arrived.
				carregarTipoContingencia();
			}
		});
		estadoSelect.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				carregarTipoContingencia();
			}
		});
	}

	@Override
	protected void onLoad() {
		// Loading the state list fires the load-complete handler, which starts the contingency and
		// address chain. Because onLoad runs on each attach, attaching again reloads the states
		// and repeats the chain.
		estadoSelect.load();
	}

	/**
	 * Reloads the environment and contingency selects and empties the address fields. It leaves
	 * the state select and the model field as they are.
	 */
	public void clearField() {
		ambienteSelect.load();
		contingenciaSelect.load();
		limparEnderecos();
	}

	private void limparEnderecos() {
		inutilizacao.reset();
		consultaProtocolo.reset();
		statusServico.reset();
		autorizacao.reset();
		retAutorizacao.reset();
		recepcaoEvento.reset();
		download.reset();
		consultaDest.reset();
		consultaCadastro.reset();
	}

	/**
	 * Writes into the shared model and returns that same instance, so callers and later calls all
	 * see one object. The keys from getEstadoModel and the nine address keys are written on top of
	 * whatever the last response left in it.
	 */
	public Model getModel() {
		if ((this.model != null) && (!this.model.isEmpty())) {
			this.model.putAll(this.model);
		}

		// Selections are written before the field text, so a state or environment left over from
		// the last response gives way to what the selects show now.
		this.model.putAll(getEstadoModel());
		this.model.add("inutilizacao", inutilizacao.getText());
		this.model.add("consProtocolo", consultaProtocolo.getText());
		this.model.add("statusServico", statusServico.getText());
		this.model.add("recepcaoEvento", recepcaoEvento.getText());
		this.model.add("autorizacao", autorizacao.getText());
		this.model.add("retAutorizacao", retAutorizacao.getText());
		this.model.add("download", download.getText());
		this.model.add("consDestinatario", consultaDest.getText());
		this.model.add("consCadastro", consultaCadastro.getText());

		return this.model;
	}

	/**
	 * Posts the full model to the status service. Both response values are HTML-escaped before
	 * they are put into the alert markup. String.valueOf turns a missing value into the text
	 * "null".
	 */
	@UiHandler("btnVerificar")
	void onBtnVerificarClick(ClickEvent event) {
		final DocFiscalService service = new DocFiscalService("configuracao", "consultarStatus");
		service.post(getModel(), new DocFiscalCommHandler() {

			@Override
			public void onSuccess(final CommEvent event) {
				String codigo = SafeHtmlUtils.htmlEscape(String.valueOf(event.getModel().getStr("code")));
				String descricao = SafeHtmlUtils.htmlEscape(String.valueOf(event.getModel().getStr("descricao")));
				Bootbox.alert("Código de Status: <h3>" + codigo + "</h3> Descrição: <h1><b>" + descricao + "</b></h1>");
			}
		});
	}

	private Model getEstadoModel() {
		final Model model = Models.newModel();

		// Fallback values are used when a select has no value, so each request always carries all
		// four keys.
		model.add("estado", estadoSelect.getValueItem() == null ? "AC" : estadoSelect.getValueItem());
		model.add("ambiente", ambienteSelect.getValueItem() == null ? "2" : ambienteSelect.getValueItem());
		model.add("tipocontingencia", contingenciaSelect.getValueItem() == null ? "SVCAN" : contingenciaSelect.getValueItem());
		model.add("servico", CODIGO_SERVICO);

		return model;
	}

	/**
	 * The address lookup runs inside the success callback, so getModel reads the contingency value
	 * that was just set. If the response model is null, the contingency select keeps its old
	 * value, but addresses are still requested.
	 */
	private void carregarTipoContingencia() {

		serviceContingencia.post(getEstadoModel(), new DocFiscalCommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				Model model = event.getModel();
				if (!ValidatorUtils.isNull(model)) {
					contingenciaSelect.setValue(model.getStr("tipocontingencia"));
				}
				populateWsNfe(getModel());
			}
		});

	}

	/**
	 * The response goes straight to popularView. A null response is handled there.
	 */
	private void populateWsNfe(Model param) {

		serviceObterWS.post(param, new DocFiscalCommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				popularView(event.getModel());
			}
		});

	}

	/**
	 * A null response clears the fields and the model. Otherwise the model becomes a fresh copy of
	 * the response, so keys from earlier responses do not carry over.
	 */
	private void popularView(Model model) {
		if (ValidatorUtils.isNull(model)) {
			limparEnderecos();
			this.model = Models.newModel();
			return;
		}
		inutilizacao.setText(model.getStr("inutilizacao"));
		consultaProtocolo.setText(model.getStr("consProtocolo"));
		statusServico.setText(model.getStr("statusServico"));
		recepcaoEvento.setText(model.getStr("recepcaoEvento"));
		autorizacao.setText(model.getStr("autorizacao"));
		retAutorizacao.setText(model.getStr("retAutorizacao"));
		download.setText(model.getStr("download"));
		consultaDest.setText(model.getStr("consDestinatario"));
		consultaCadastro.setText(model.getStr("consCadastro"));

		this.model = Models.newModel();
		this.model.putAll(model);
	}

}
