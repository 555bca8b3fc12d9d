/*
 * Builds a footer from its UiBinder template and, as soon as it is constructed, asks the server
 * for the version and writes it into the versao span. The text stays empty until the reply
 * arrives.
 */
package br.com.miletix.docfiscal.client.base;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Span;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class AppFooter extends Composite {

	private static AppFooterUiBinder uiBinder = GWT.create(AppFooterUiBinder.class);
	
	interface AppFooterUiBinder extends UiBinder<Widget, AppFooter> {
	}
	
	@UiField	protected Span versao;
	
	public AppFooter() {
		initWidget(uiBinder.createAndBindUi(this));
		// init runs after initWidget because the reply writes into versao, which createAndBindUi
		// binds.
		init();
	}
	
	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "consultarVersao");
		service.post(Models.newModel(), new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				Model retorno = event.getModel();
				// The version comes under the key "resultado"; a value of 1.2 is shown as
				// "Versão-1.2".
				versao.setText("Versão-" + retorno.getStr("resultado"));
			}
			@Override
			public void onException(PCFException error) {}
		});
	}

}
