/*
 * Edits three boolean scheduler options shown as checkboxes. The constructor posts to
 * obterConfiguracoes and checks each box from its stored flag, then sets up the help box.
 * clearField unchecks all three, and getModel writes each box's state under the same key it was
 * loaded from.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.helpbox.HelpBoxView;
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

public class SchedulerView extends Composite {

	private static SchedulerViewUiBinder uiBinder = GWT.create(SchedulerViewUiBinder.class);

	@UiField
	protected Checkbox danfeSemParcela;
	
	@UiField
	protected Checkbox xmlDistribuicao;	
	
	@UiField
	protected Checkbox vincularNotaEntrada;
	
	@UiField
	protected HelpBoxView helpBoxParcela;
	
	interface SchedulerViewUiBinder extends UiBinder<Widget, SchedulerView> {
	}

	public SchedulerView() {
		this.initWidget(SchedulerView.uiBinder.createAndBindUi(this));
		this.init();
	}
	
	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				SchedulerView.this.danfeSemParcela.setValue(event.getModel().getBoo("servidor.configuracao.scheduler.danfesemparcelas"));
				SchedulerView.this.xmlDistribuicao.setValue(event.getModel().getBoo("servidor.configuracao.scheduler.xmldistribuicaofaltantes"));
				SchedulerView.this.vincularNotaEntrada.setValue(event.getModel().getBoo("servidor.configuracao.scheduler.vincularnotasentradas"));
			}

			@Override
			public void onException(PCFException error) {
				Notification.error(error.getMessage());
			}
		});
		// Runs right after the request is posted, without waiting for the reply, so the help box
		// is ready even if loading fails.
		this.help();
	}
	
	private void help() {	
		// The help body is a new HelpProcessamentoAutomaticoParcelaView created for this box.
		this.helpBoxParcela.init("Danfe sem parcelas no campo fatura",
				new HelpProcessamentoAutomaticoParcelaView());
	}
	
	public void clearField() {
		this.danfeSemParcela.setValue(false);
		this.xmlDistribuicao.setValue(false);
		// Unchecking all three means a save after clearing turns every one of these options off.
		this.vincularNotaEntrada.setValue(false);
	}
	
	public void getModel(final Model model) {
		// Each key matches the one read in onSuccess, so saving unchanged fields sends back the
		// values that were loaded.
		model.add("servidor.configuracao.scheduler.danfesemparcelas", this.danfeSemParcela.getValue());		
		model.add("servidor.configuracao.scheduler.xmldistribuicaofaltantes", this.xmlDistribuicao.getValue());
		model.add("servidor.configuracao.scheduler.vincularnotasentradas", this.vincularNotaEntrada.getValue());
	}
}
