/*
 * Screen that groups the NF-e, MDF-e and CT-e address panels from its UiBinder template and routes
 * the shared toolbar's save and clean actions to them. Save reads each panel's model and posts it
 * to the "configuracao" service under a separate method name, so each panel is sent as its own
 * request. Each reply goes to the same success handler, which shows a notification only when the
 * reply's "return" flag is true. Clean asks every panel to clear itself and then shows a warning.
 * As a History entry it has a fixed name and leads back to a new configuration menu.
 */
package br.com.miletix.docfiscal.client.configuracao.sws;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionCleanClickEvent;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionSaveClickEvent;
import br.com.miletix.docfiscal.client.configuracao.sws.cte.EnderecosCteView;
import br.com.miletix.docfiscal.client.configuracao.sws.mdfe.EnderecosMdfeView;
import br.com.miletix.docfiscal.client.configuracao.sws.nfe.EnderecosNfeView;
import br.com.miletix.docfiscal.client.ui.communication.DocFiscalCommHandler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tela de configuração de endereços de Web Service de NF-e, MDF-e e CT-e.
 */
public class ConfiguracaoServicoWebserviceView extends Composite implements History {

    /**
     * Created once through GWT.create and shared by all instances of this screen.
     */
    private static ConfiguracaoServicoWebserviceViewUiBinder uiBinder = GWT.create(ConfiguracaoServicoWebserviceViewUiBinder.class);

    /**
     * Dados de endereço de configuração de WS de NF-e.
     */
    @UiField
    protected EnderecosNfeView enderecosNfeView;
    /**
     * Dados de endereço de configuração de WS de MDF-e.
     */
    @UiField
    protected EnderecosMdfeView enderecosMdfeView;
    @UiField
    protected EnderecosCteView enderecosCteView;

    public ConfiguracaoServicoWebserviceView() {
        // createAndBindUi fills the three @UiField panels, so it must run before any toolbar
        // handler can use them.
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public String getName() {
        return "configuracaoEnderecoServicoWebservice";
    }

    @Override
    public Widget getPrevious() {
        // A new menu is built on every call rather than reusing an earlier one.
        return new ConfiguracaoMenuView();
    }

    /**
     * Both handlers listen on the same "toobarAction" field, and UiBinder picks one by the event
     * type in the parameter.
     */
    @UiHandler("toobarAction")
    void onToobarActionSaveClickHandler(ToobarActionSaveClickEvent event) {
        // The three requests are started one after another without waiting for each other, so a
        // single save can produce up to three success notifications.
        salvarConfiguracao("salvarConfiguracaoEnderecoWebservicesCte", enderecosCteView.getModel());
        salvarConfiguracao("salvarConfiguracaoEnderecoWebservicesNfe", enderecosNfeView.getModel());
        salvarConfiguracao("salvarConfiguracaoEnderecoWebservicesMdfe", enderecosMdfeView.getModel());
    }

    private void salvarConfiguracao(String metodo, Model model) {
        // Each save builds its own DocFiscalService, bound to the "configuracao" service and the
        // given method name.
        DocFiscalService service = new DocFiscalService("configuracao", metodo);
        service.post(model, successHandler);
    }

    /**
     * Shared by all three save requests, so a notification does not say which panel was saved.
     */
    private final DocFiscalCommHandler successHandler = new DocFiscalCommHandler() {
        @Override
        public void onSuccess(CommEvent event) {
            if (event.getModel().getBoo("return")) {
                Notification.success("Salvo com sucesso!");
            }
        }
    };

    /**
     * Limpa os endereços.
     */
    @UiHandler("toobarAction")
    void onToobarActionCleanClickHandler(ToobarActionCleanClickEvent event) {
        enderecosNfeView.clearField();
        enderecosMdfeView.clearField();
        enderecosCteView.clearField();
        // Shown as soon as the three clearField calls return.
        Notification.warning("Limpo com sucesso");
    }

    interface ConfiguracaoServicoWebserviceViewUiBinder extends UiBinder<Widget, ConfiguracaoServicoWebserviceView> {
    }
}
