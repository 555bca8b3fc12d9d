/*
 * Edits the send and return intervals, held as text, and a processing-log flag. The constructor
 * posts to obterConfiguracoes and copies the three stored values into the fields. If that request
 * fails, it shows the error message and leaves the fields as they were. clearField resets the two
 * boxes and unchecks the flag, and getModel writes the same three keys back.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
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

public class IntervalosView extends Composite {

	private static IntervalosUiBinder uiBinder = GWT.create(IntervalosUiBinder.class);

	@UiField
	protected TextBoxLabel envio;
	@UiField
	protected TextBoxLabel retorno;
	@UiField
	protected Checkbox logProcAtivo;

	interface IntervalosUiBinder extends UiBinder<Widget, IntervalosView> {
	}

	public IntervalosView() {
		this.initWidget(IntervalosView.uiBinder.createAndBindUi(this));
		this.init();
	}

	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				IntervalosView.this.envio.setText(event.getModel().getStr("servidor.geral.intervalo.envio"));
				IntervalosView.this.retorno.setText(event.getModel().getStr("servidor.geral.intervalo.retorno"));
				// The flag is read with getBoo, so it is treated as a boolean rather than as text
				// like the intervals.
				IntervalosView.this.logProcAtivo.setValue(event.getModel().getBoo("servidor.geral.log.processamento"));
			}

			@Override
			public void onException(PCFException error) {
				Notification.error(error.getMessage());
			}
		});
	}

	public void clearField() {
		this.envio.reset();
		this.retorno.reset();
		// Cleared means unchecked, so a save after clearing turns the log setting off.
		this.logProcAtivo.setValue(false);
	}

	public TextBoxLabel getEnvio() {
		// Gives callers the widget itself rather than its text, so they can read or check it.
		return this.envio;
	}

	public TextBoxLabel getRetorno() {
		// As with getEnvio, callers receive the widget itself and not just its current text.
		return this.retorno;
	}

	public void getModel(final Model model) {
		model.add("servidor.geral.intervalo.envio", this.envio.getText());
		model.add("servidor.geral.intervalo.retorno", this.retorno.getText());
		model.add("servidor.geral.log.processamento", this.logProcAtivo.getValue());
	}

}
