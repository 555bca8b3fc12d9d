/*
 * Edits whether certificate signing uses the .NET option, with a timeout selector that is shown
 * only while that option is unchecked. The checkbox starts checked. Each time the widget is
 * attached, onLoad puts "5" in the timeout select and then asks the server for the stored
 * settings, whose reply overwrites both fields. The parent view calls clearField and getModel to
 * reset the two values and to save their keys.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.docfiscal.client.ui.communication.DocFiscalCommHandler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.ui.icheck.Checkbox;
import br.com.miletix.pcf.gwt.ui.icheck.event.CheckboxChangeEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class AssinaturaCertificadoView extends Composite {

	@UiField
	protected Checkbox assinarDotNet;
	
	@UiField
	protected Select timeoutSelect;
	
	@UiField
	protected Div timeoutDiv;

	private static AssinaturaCertificadoViewUiBinder uiBinder = GWT.create(AssinaturaCertificadoViewUiBinder.class);

	interface AssinaturaCertificadoViewUiBinder extends UiBinder<Widget, AssinaturaCertificadoView> {
	}

	public AssinaturaCertificadoView() {
		this.initWidget(AssinaturaCertificadoView.uiBinder.createAndBindUi(this));
		// Starts checked, matching the default applied on load when the stored setting is absent.
		this.assinarDotNet.setValue(true);
	}

	@Override
	protected void onLoad() {
		// onLoad runs on every attach, so adding the view to the page again reloads the stored
		// values.
		this.init();
	}

	private void init() {
		this.timeoutSelect.setSelectedValue("5");
		this.setValoresConfigurados();
	}

	public void clearField() {
		this.assinarDotNet.setValue(true);
		this.timeoutDiv.setVisible(false);
		this.timeoutSelect.clear();
	}

	public void getModel(final Model model) {
		model.add("servidor.configuracao.assinatura.certificado.dotnet", this.assinarDotNet.getValue());
		model.add("servidor.configuracao.assinatura.certificado.timeout", this.timeoutSelect.getValue().get("value"));
	}

	private void setValoresConfigurados() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
		service.post(null, new DocFiscalCommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				boolean configIsNull = !event.getModel().containsKey("servidor.configuracao.assinatura.certificado.dotnet");
				// A missing key counts as true, so a server with no saved choice shows the box
				// checked and the timeout row hidden.
				boolean assinaDotNet = configIsNull ? true : event.getModel().getBoo("servidor.configuracao.assinatura.certificado.dotnet");				
								
				AssinaturaCertificadoView.this.assinarDotNet.setValue(assinaDotNet);
				AssinaturaCertificadoView.this.timeoutDiv.setVisible(!assinaDotNet);
				
				String valor = event.getModel().getStr("servidor.configuracao.assinatura.certificado.timeout");
				// A null or empty stored timeout becomes "300"; for example, "" parses to 300 and
				// the select is set to "300". A non-numeric string makes parseInt throw, and the
				// select is not updated.
				Integer timeout = Integer.parseInt(valor != null && ! valor.isEmpty() ? valor : "300");				

				AssinaturaCertificadoView.this.timeoutSelect.setValue(timeout.toString());
			}
		});
	}

	@UiHandler("assinarDotNet")
	void onAssinarDotNetCheckboxChange(final CheckboxChangeEvent event) {
		// Applies the same rule as the load: the timeout row is visible only while the box is
		// unchecked.
		this.timeoutDiv.setVisible(!event.getValue());
	}
}
