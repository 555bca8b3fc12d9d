/*
 * Panel for the CT-e web service addresses of one state, environment and contingency type. When
 * the panel is attached it loads the state select. When that load completes, or the state changes,
 * it first asks the server for the state's contingency type. It then sets the contingency select
 * from the reply and fetches the eight addresses, which fill the text boxes. A load or change of
 * the environment select skips the contingency lookup and fetches the addresses directly. getModel
 * merges the current selection, tagged with service code "4", with the edited addresses for the
 * parent screen's save.
 */
package br.com.miletix.docfiscal.client.configuracao.sws.cte;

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
 * Tela de Endereço de Web Service de CT-e.
 */
public class EnderecosCteView extends Composite {

    private static EnderecosCteViewUiBinder uiBinder = GWT.create(EnderecosCteViewUiBinder.class);
    /**
     * Combo de ambiente.
     */
    @UiField
    protected Select ambienteSelect;
    /**
     * Combo de estado
     */
    @UiField
    protected Select estadoSelect;
    /**
     * Combo de contingencia.
     */
    @UiField
    protected Select contingenciaSelect;
    /**
     * Web Service de Recepção.
     */
    @UiField
    protected TextBoxLabel recepcao;
    /**
     * Web Service de Retorno de Recepção.
     */
    @UiField
    protected TextBoxLabel retornoRecepcao;
    /**
     * Web Service de Inutilização de Numeros.
     */
    @UiField
    protected TextBoxLabel inutilizacao;
    /**
     * Web Service de Consulta de Protocolo.
     */
    @UiField
    protected TextBoxLabel consultaProtocolo;
    /**
     * Web Service para Status de Serviço.
     */
    @UiField
    protected TextBoxLabel statusServico;
    /**
     * Web Service de Recepção de Evento.
     */
    @UiField
    protected TextBoxLabel recepcaoEvento;
    /**
     * Web Service de cancelamento.
     */
    @UiField
    protected TextBoxLabel cancelamento;
    /**
     * Web Service de qrcode.
     */
    @UiField
    protected TextBoxLabel qrcode;

    /**
     * Reused for every address lookup; each call passes its own parameters and reply handler.
     */
    private final DocFiscalService serviceObterWs = new DocFiscalService("configuracao", "obterWs");
    /**
     * Sent under the key "servico" in every request and in getModel; the MDF-e panel sends "3"
     * instead.
     */
    private static final String CODIGO_SERVICO = "4";

    private final DocFiscalService serviceContingencia = new DocFiscalService("configuracao",
            "obterTipoContingenciaPorEstado");

    interface EnderecosCteViewUiBinder extends UiBinder<Widget, EnderecosCteView> {
    }

    public EnderecosCteView() {
        initWidget(uiBinder.createAndBindUi(this));
        // Changing the environment does not change the contingency type, so these handlers go
        // straight to the address fetch.
        ambienteSelect.addSelectLoadCompleteHandler(new SelectLoadCompleteEvent.SelectLoadCompleteHandler() {
            @Override
            public void onLoadComplete(SelectLoadCompleteEvent event) {
                populateWsCte(getEstadoModel());
            }
        });
        ambienteSelect.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                populateWsCte(getEstadoModel());
            }
        });

        // A state change first asks for the state's contingency type, and the addresses are
        // fetched once that type has arrived.
        estadoSelect.addSelectLoadCompleteHandler(new SelectLoadCompleteEvent.SelectLoadCompleteHandler() {
            @Override
            public void onLoadComplete(SelectLoadCompleteEvent event) {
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
        // Starts the chain: the state select's load-complete handler triggers the contingency
        // lookup, which then triggers the address fetch.
        estadoSelect.load();
    }

    /**
     * Limpa os campos dos endereços.
     */
    public void clearField() {
        // The state select is not reloaded, so the chosen state is kept; the environment and
        // contingency selects are reloaded and all eight boxes are reset.
        ambienteSelect.load();
        contingenciaSelect.load();
        recepcao.reset();
        retornoRecepcao.reset();
        inutilizacao.reset();
        consultaProtocolo.reset();
        statusServico.reset();
        recepcaoEvento.reset();
        cancelamento.reset();
        qrcode.reset();
    }

    /**
     * Obtem o model dos endereços.
     *
     * @return Model endereços.
     */
    public Model getModel() {
        // The selection keys (estado, ambiente, tipocontingencia, servico) go in first, then one
        // entry per address box, using the same short keys that popularView reads.
        Model model = Models.newModel();
        model.putAll(getEstadoModel());
        model.add("recepcao", recepcao.getText());
        model.add("retRecepcao", retornoRecepcao.getText());
        model.add("inutilizacao", inutilizacao.getText());
        model.add("consProtocolo", consultaProtocolo.getText());
        model.add("statusServico", statusServico.getText());
        model.add("recepcaoEvento", recepcaoEvento.getText());
        model.add("cancelamento", cancelamento.getText());
        model.add("qrcode", qrcode.getText());
        return model;
    }

    private void popularView(Model model) {
        // A null reply blanks every box instead of leaving the previous state's addresses on
        // screen.
        boolean modelNulo = ValidatorUtils.isNull(model);
        recepcao.setText(modelNulo ? "" : model.getStr("recepcao"));
        retornoRecepcao.setText(modelNulo ? "" : model.getStr("retRecepcao"));
        inutilizacao.setText(modelNulo ? "" : model.getStr("inutilizacao"));
        consultaProtocolo.setText(modelNulo ? "" : model.getStr("consProtocolo"));
        statusServico.setText(modelNulo ? "" : model.getStr("statusServico"));
        recepcaoEvento.setText(modelNulo ? "" : model.getStr("recepcaoEvento"));
        cancelamento.setText(modelNulo ? "" : model.getStr("cancelamento"));
        qrcode.setText(modelNulo ? "" : model.getStr("qrcode"));
    }

    /**
     * Obtêm o model do estado, ambiente, tipo de contingencia e serviço.
     *
     * @return Model.
     */
    private Model getEstadoModel() {
        Model model = Models.newModel();
        // Each select that has no value yet falls back to a fixed default; with none of the three
        // selects loaded, the request is estado "AC", ambiente "2", tipocontingencia "SVCAN",
        // servico "4".
        model.add("estado", estadoSelect.getValueItem() == null ? "AC" : estadoSelect.getValueItem());
        model.add("ambiente", ambienteSelect.getValueItem() == null ? "2"
                : ambienteSelect.getValueItem());
        model.add("tipocontingencia", contingenciaSelect.getValueItem() == null ? "SVCAN"
                : contingenciaSelect.getValueItem());
        model.add("servico", CODIGO_SERVICO);
        return model;
    }

    private void populateWsCte(Model param) {
        // A new handler is created for each fetch, and each reply fills the boxes directly.
        serviceObterWs.post(param, new DocFiscalCommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                popularView(event.getModel());
            }
        });
    }

    /**
     * Carrega o tipo de contingencia.
     */
    private void carregarTipoContingencia() {
        serviceContingencia.post(getEstadoModel(), new DocFiscalCommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                Model model = event.getModel();
                // A null reply, or one without "tipocontingencia", leaves the contingency select
                // unchanged, and the address fetch below still runs.
                if (!ValidatorUtils.isNull(model) && model.containsKey("tipocontingencia")) {
                    contingenciaSelect.setValue(model.getStr("tipocontingencia"));
                }
                // The selection model is rebuilt after setValue so the address request carries the
                // contingency type that was just received, not the one sent in the lookup.
                populateWsCte(getEstadoModel());
            }
        });
    }
}
