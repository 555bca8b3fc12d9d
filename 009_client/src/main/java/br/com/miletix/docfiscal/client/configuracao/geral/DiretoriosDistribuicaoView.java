/*
 * Edits the default directory path. The constructor fetches the stored settings and fills the text
 * box, and clearField resets it. getModel always writes the box's text, whether or not the load
 * succeeded. getInvalidMessage only supplies a fixed message text; no comparison of directories
 * happens here.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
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

public class DiretoriosDistribuicaoView extends Composite {

	private static GeralViewUiBinder uiBinder = GWT.create(GeralViewUiBinder.class);

	@UiField
	protected TextBoxLabel diretorioPadrao;

	interface GeralViewUiBinder extends UiBinder<Widget, DiretoriosDistribuicaoView> {
	}

	public DiretoriosDistribuicaoView() {
		this.initWidget(DiretoriosDistribuicaoView.uiBinder.createAndBindUi(this));
		this.init();
	}

	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				DiretoriosDistribuicaoView.this.diretorioPadrao.setText(
						event.getModel().getStr("servidor.geral.diretorio.padrao"));
			}

			@Override
			public void onException(PCFException error) {
				// getModel writes the field even when this load failed, so the message warns that
				// saving now would send whatever the box holds in place of the stored path.
				Notification.error("N\u00e3o foi poss\u00edvel carregar o diret\u00f3rio padr\u00e3o. "
						+ "Salvar agora pode sobrescrever o valor armazenado.");
			}
		});
	}

	public void clearField() {
		this.diretorioPadrao.reset();
	}

	public TextBoxLabel getDiretorioPadrao() {
		// Exposes the widget itself, so callers can read or change it directly.
		return this.diretorioPadrao;
	}

	public void getModel(final Model model) {
		model.add("servidor.geral.diretorio.padrao", this.diretorioPadrao.getText());
	}

	public String getInvalidMessage() {
		String msg = "Os diret\u00f3rio 'aguardando processamento', 'em processamento', 'aguardando retorno', 'processado' " +
				"devem ser diferentes um do outro";
		return msg;
	}
}
