/*
 * Configuration import and export screen, registered in the app history as
 * "configuracaoExportacao" with the settings menu as its previous screen. Export opens the
 * server's configuracoes.zip in a new window. Import starts as soon as the file input changes: it
 * uploads the chosen file to "configuracao/uploadConfiguracoes" and reports success, rejection or
 * error in a dialog.
 */
package br.com.miletix.docfiscal.client.configuracao.exportacao;

import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.ajax.AjaxAction;
import br.com.miletix.pcf.gwt.core.ui.ajax.AjaxActionHandler;
import br.com.miletix.pcf.gwt.core.ui.ajax.FormData;
import br.com.miletix.pcf.gwt.core.ui.components.FileInputField;
import br.com.miletix.pcf.gwt.ui.bootbox.Bootbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ImpExpConfigView extends Composite implements History {

	interface OutrosViewUiBinder extends UiBinder<Widget, ImpExpConfigView> {
	}

	private static OutrosViewUiBinder uiBinder = GWT
			.create(OutrosViewUiBinder.class);

	@UiField
	protected FileInputField importarConfiguracoes;

	public ImpExpConfigView() {
		initWidget(uiBinder.createAndBindUi(this));

		// There is no separate import button, so choosing a file is what starts the upload.
		importarConfiguracoes.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				importarArquivoConfiguracao();
			}
		});
	}

	@Override
	public String getName() {
		return "configuracaoExportacao";
	}

	@Override
	public Widget getPrevious() {
		// Each call builds a new menu view rather than reusing one.
		return new ConfiguracaoMenuView();
	}

	@UiHandler("btnExportar")
	void onBtnExportarClick(ClickEvent event) {
		// The URL is built from the host page base, so the download path follows wherever the app
		// is deployed. The browser then handles the zip response.
		Window.open(GWT.getHostPageBaseURL()+"services/configuracao/configuracoes.zip", "Exportação Configurações",
				"");
	}

	private void importarArquivoConfiguracao() {
		// Attaches the selected file input to multipart form data for the upload action.
		FormData data = new FormData().addFile("configuracoes", "file");
		AjaxAction action = new AjaxAction("configuracao/uploadConfiguracoes");

		action.exec(data, new AjaxActionHandler() {

			@Override
			public void success(Model model) {
				// A false "resultado" means the server answered but refused the import, which is a
				// different case from the error callback below.
				if (model.getBoo("resultado"))
					Bootbox.alert("Importação realizada com sucesso");
				else
					Bootbox.alert("Falha na importação");
			}

			@Override
			public void error(Throwable throwable) {
				// PCFException carries server-side details. Any other throwable falls back to its
				// localized message.
				if (throwable instanceof PCFException) {
					PCFException ex = (PCFException) throwable;
					Bootbox.alert("Erro: " + ex.getDetails());
				} else {
					Bootbox.alert("Erro: " + throwable.getLocalizedMessage());
				}
			}
		});
	}
	

}
