/*
 * Edits how documents are grouped into batches: the number of documents per batch, a number of
 * days, and the NF-e processing order. The constructor fetches the stored settings, fills in
 * defaults for missing counts, and sets the order select before loading it. getModel writes all
 * three keys, while clearField resets only the two text boxes.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class FormacaoLoteView extends Composite {
	
	/**
	 * Used when the stored day count is empty, null or "0".
	 */
	private final static String quantidadeDiasPadrao = "10";
	/**
	 * Used when the stored documents-per-batch count is empty, null or "0".
	 */
	private final static String quantidadeLotePadrao = "20";
	
	private static FormacaoLoteViewUiBinder uiBinder = GWT.create(FormacaoLoteViewUiBinder.class);
	
	@UiField
	protected TextBoxLabel qtdeDocLote;
	
	@UiField
	protected TextBoxLabel qtdeDias;
	
	@UiField
	protected Select ordemProcessamentoNfe;
	
	private String ordemProcessamentoNfeValue;

	interface FormacaoLoteViewUiBinder extends UiBinder<Widget, FormacaoLoteView> {
	}

	public FormacaoLoteView() {
		this.initWidget(FormacaoLoteView.uiBinder.createAndBindUi(this));
		this.init();
	}

	private void init() {
		DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
		service.post(null, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				String qtdLotDoc = event.getModel().getStr("servidor.configuracao.formacao.lote.qtde.documentos");
				String qtdDias = event.getModel().getStr("servidor.configuracao.formacao.lote.qtde.dias");
				
				// The || chain stops at the first true test, so equals("0") runs only on a
				// non-null, non-empty string. For example, a stored "0" gives true, and the box
				// shows "20".
				boolean qtdLotVazia = ValidatorUtils.empty(qtdLotDoc) || ValidatorUtils.isNull(qtdLotDoc) || qtdLotDoc.equals("0");
				boolean qtdDiasVazia = ValidatorUtils.empty(qtdDias) || ValidatorUtils.isNull(qtdDias) || qtdDias.equals("0");
				
				FormacaoLoteView.this.qtdeDocLote.setText(qtdLotVazia ? FormacaoLoteView.quantidadeLotePadrao : qtdLotDoc);
				FormacaoLoteView.this.qtdeDias.setText(qtdDiasVazia ? FormacaoLoteView.quantidadeDiasPadrao : qtdDias);
				
				String ordenacaoPadrao = event.getModel().getStr("servidor.geral.formacao.lote.ordenacao.nfe");
				// The stored ordering is handed to the select before load() runs.
				FormacaoLoteView.this.ordemProcessamentoNfe.setSelectedValue(ordenacaoPadrao);
				FormacaoLoteView.this.ordemProcessamentoNfe.load();
			}

			@Override
			public void onException(PCFException error) {
				Notification.error(error.getMessage());
			}
		});
	}

	public void clearField() {
		this.qtdeDocLote.reset();
		// The ordering select keeps its current choice.
		this.qtdeDias.reset();
	}

	public void getModel(final Model model) {
		model.add("servidor.configuracao.formacao.lote.qtde.documentos", this.qtdeDocLote.getText());
		model.add("servidor.configuracao.formacao.lote.qtde.dias", this.qtdeDias.getText());
		// Unlike the two counts, this writes the select's getValueItem result rather than text.
		model.add("servidor.geral.formacao.lote.ordenacao.nfe", this.ordemProcessamentoNfe.getValueItem());
	}
}
