/*
 * Holds nine text boxes for web service addresses and converts them to and from a Model.
 * popularView fills the boxes from a server reply and putAllToModel writes them back under the
 * same keys, so a value that is read in goes back unchanged in the save request. clearField resets
 * every box.
 */
package br.com.miletix.docfiscal.client.configuracao.nfe.ws;

import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.pcf.basic.models.Model;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class EnderecosView extends Composite {

	interface EnderecosViewUiBinder extends UiBinder<Widget, EnderecosView> {
	}

	private static EnderecosViewUiBinder uiBinder = GWT.create(EnderecosViewUiBinder.class);

	@UiField
	protected TextBoxLabel recepcao;

	@UiField
	protected TextBoxLabel retornoRecepcao;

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
	protected TextBoxLabel urlQrcode;

	public EnderecosView() {
		initWidget(uiBinder.createAndBindUi(this));
	}

	public void clearField() {

		// Resets only the boxes; nothing is sent to the server until a caller saves.
		recepcao.reset();
		retornoRecepcao.reset();
		inutilizacao.reset();
		consultaProtocolo.reset();
		statusServico.reset();
		autorizacao.reset();
		retAutorizacao.reset();
		recepcaoEvento.reset();
		urlQrcode.reset();
	}

	public void putAllToModel(Model model) {

		// Several keys are shorter than the field names (retRecepcao, consProtocolo, qrcode);
		// popularView reads these exact keys, so renaming one means changing both methods and the
		// reply that supplies them.
		model.add("recepcao", recepcao.getText());
		model.add("retRecepcao", retornoRecepcao.getText());
		model.add("inutilizacao", inutilizacao.getText());
		model.add("consProtocolo", consultaProtocolo.getText());
		model.add("statusServico", statusServico.getText());
		model.add("recepcaoEvento", recepcaoEvento.getText());
		model.add("autorizacao", autorizacao.getText());
		model.add("retAutorizacao", retAutorizacao.getText());
		model.add("qrcode", urlQrcode.getText());
	}

	public void popularView(Model model) {

		// Every box is overwritten, including any unsaved edits, each time a reply for a new state
		// or environment arrives.
		recepcao.setText(model.getStr("recepcao"));
		retornoRecepcao.setText(model.getStr("retRecepcao"));
		inutilizacao.setText(model.getStr("inutilizacao"));
		consultaProtocolo.setText(model.getStr("consProtocolo"));
		statusServico.setText(model.getStr("statusServico"));
		recepcaoEvento.setText(model.getStr("recepcaoEvento"));
		autorizacao.setText(model.getStr("autorizacao"));
		retAutorizacao.setText(model.getStr("retAutorizacao"));
		urlQrcode.setText(model.getStr("qrcode"));

	}
}
