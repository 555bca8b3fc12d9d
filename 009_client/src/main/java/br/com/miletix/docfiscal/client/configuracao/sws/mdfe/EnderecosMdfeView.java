/*
 * Panel for the MDF-e web service addresses of one state and environment. It has no contingency
 * select. Attaching it loads the state select. When that load completes, or either select changes,
 * it posts the selection with service code "3" to "obterWs" and fills the six address boxes from
 * the reply. getModel merges the selection with the edited addresses for the parent screen's save.
 */
package br.com.miletix.docfiscal.client.configuracao.sws.mdfe;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.docfiscal.client.ui.communication.DocFiscalCommHandler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.components.events.SelectLoadCompleteEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tela de endereço de Web Service de MDF-e.
 */
public class EnderecosMdfeView extends Composite {

    private static EnderecosMdfeViewUiBinder uiBinder = GWT.create(EnderecosMdfeViewUiBinder.class);
    /**
     * Combo de ambiente da MDF-e.
     */
    @UiField
    protected Select ambienteSelect;
    /**
     * Combo de estado para MDF-e.
     */
    @UiField
    protected Select estadoSelect;
    /**
     * Web Service de Recepção de Mdf-e.
     */
    @UiField
    protected TextBoxLabel recepcao;
    /**
     * Web Service de Retorno de recepção.
     */
    @UiField
    protected TextBoxLabel retornoRecepcao;
    /**
     * Web Service de Consulta de Protocolo.
     */
    @UiField
    protected TextBoxLabel consultaProtocolo;
    /**
     * Web Service de Status de Serviço.
     */
    @UiField
    protected TextBoxLabel statusServico;
    /**
     * Web Service de Recepção de Evento.
     */
    @UiField
    protected TextBoxLabel recepcaoEvento;
    /**
     * Web Service de Qrcode.
     */
    @UiField
    protected TextBoxLabel qrcode;

    /**
     * Reused for every address lookup; it uses the same server method as the CT-e panel, and the
     * two are told apart by the "servico" code.
     */
    private final DocFiscalService service = new DocFiscalService("configuracao", "obterWs");
    /**
     * Sent under the key "servico" in every request and in getModel.
     */
    private static final String CODIGO_SERVICO = "3";

    interface EnderecosMdfeViewUiBinder extends UiBinder<Widget, EnderecosMdfeView> {
    }

    public EnderecosMdfeView() {
        initWidget(uiBinder.createAndBindUi(this));
        // changeHandler is declared further down, but instance field initializers run before the
        // constructor body, so it is already set here.
        estadoSelect.addChangeHandler(changeHandler);
        ambienteSelect.addChangeHandler(changeHandler);
        // Only the state select's load-complete triggers a fetch; a finished load of the
        // environment select alone does not.
        estadoSelect.addSelectLoadCompleteHandler(new SelectLoadCompleteEvent.SelectLoadCompleteHandler() {
            @Override
            public void onLoadComplete(SelectLoadCompleteEvent event) {
                populateWsMdfe(getEstadoModel());
            }
        });
    }

    @Override
    protected void onLoad() {
        estadoSelect.load();
    }

    /**
     * One handler shared by both selects, so either change refetches with the current pair.
     */
    private final ChangeHandler changeHandler = new ChangeHandler() {
        @Override
        public void onChange(ChangeEvent event) {
            populateWsMdfe(getEstadoModel());
        }
    };

    /**
     * Limpa o campo de WS de MDFe.
     */
    public void clearField() {
        // Unlike the CT-e panel, this reloads the state select too, so the chosen state is not
        // kept.
        ambienteSelect.load();
        estadoSelect.load();
        recepcao.reset();
        retornoRecepcao.reset();
        consultaProtocolo.reset();
        statusServico.reset();
        recepcaoEvento.reset();
        qrcode.reset();
    }

    /**
     * Obtem o model de WS de MDFe.
     *
     * @return Model de WS de MDFe.
     */
    public Model getModel() {
        Model model = Models.newModel();
        model.putAll(getEstadoModel());
        model.add("recepcao", recepcao.getText());
        model.add("retRecepcao", retornoRecepcao.getText());
        model.add("consProtocolo", consultaProtocolo.getText());
        model.add("statusServico", statusServico.getText());
        model.add("recepcaoEvento", recepcaoEvento.getText());
        model.add("qrcode", qrcode.getText());
        // The key is added with a null value because this panel has no contingency select, so the
        // saved model has the same "tipocontingencia" key as the CT-e one.
        model.add("tipocontingencia", null);
        return model;
    }

    private Model getEstadoModel() {
        Model model = Models.newModel();
        // There are no defaults here: a select with nothing chosen sends a null "estado" or
        // "ambiente".
        model.add("estado", estadoSelect.getValueItem());
        model.add("ambiente", ambienteSelect.getValueItem());
        model.add("servico", CODIGO_SERVICO);
        return model;
    }

    private void popularView(Model model) {
        // A null reply blanks all six boxes rather than keeping the previous addresses.
        boolean modelNulo = ValidatorUtils.isNull(model);
        recepcao.setText(modelNulo ? "" : model.getStr("recepcao"));
        retornoRecepcao.setText(modelNulo ? "" : model.getStr("retRecepcao"));
        consultaProtocolo.setText(modelNulo ? "" : model.getStr("consProtocolo"));
        statusServico.setText(modelNulo ? "" : model.getStr("statusServico"));
        recepcaoEvento.setText(modelNulo ? "" : model.getStr("recepcaoEvento"));
        qrcode.setText(modelNulo ? "" : model.getStr("qrcode"));
    }

    private void populateWsMdfe(Model param) {
        service.post(param, new DocFiscalCommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                popularView(event.getModel());
            }
        });
    }
}
