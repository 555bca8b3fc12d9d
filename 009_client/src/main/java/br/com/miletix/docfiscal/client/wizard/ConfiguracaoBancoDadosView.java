/*
 * A screen that hosts the connection form and saves it through the toolbar. The save action
 * collects the form into a new model and posts it to the configuracao save service, reloading the
 * whole page when the reply returns true. The clean action empties the form. getName and
 * getPrevious give this screen's history name and the menu view to go back to.
 */
package br.com.miletix.docfiscal.client.wizard;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionCleanClickEvent;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionSaveClickEvent;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.ui.bootbox.Bootbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoBancoDadosView extends Composite implements History {

    private static ConfiguracaoBancoDadosViewUiBinder uiBinder = GWT.create(ConfiguracaoBancoDadosViewUiBinder.class);

    @UiField
    protected ConexaoView conexaoView;

    public ConfiguracaoBancoDadosView() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public String getName() {
        return "configuracaoBancoDeDados";
    }

    @Override
    public Widget getPrevious() {
        return new ConfiguracaoMenuView();
    }

    /**
     * Both toolbar handlers bind to the same toobarAction field and are told apart by their event
     * type.
     */
    @UiHandler("toobarAction")
    void onToobarActionSaveClickHandler(ToobarActionSaveClickEvent event) {
        DocFiscalService service = new DocFiscalService("configuracao","salvarConfiguracaoBancoDados");
        Model model = getModel();
        service.post(model, new CommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                // A true return shows a notice and then reloads the whole page, discarding all
                // client state. Any other value keeps the form as it is and alerts the user.
                if (event.getModel().getBoo("return")) {
                    Notification.success("Salvo com sucesso!");
                    Window.Location.reload();
                } else {
                    Bootbox.alert("Não foi possível salvar configuração, verifique os dados e tente novamente");
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.error("Ocorreu erro ao tentar Salvar.");
            }
        });
    }

    /**
     * Starts from an empty model, so only the keys that ConexaoView.getModel writes are sent.
     */
    private Model getModel() {
        Model model = Models.newModel();
        conexaoView.getModel(model);
        return model;
    }

    @UiHandler("toobarAction")
    void onToobarActionCleanClickHandler(ToobarActionCleanClickEvent event) {
        conexaoView.clearField();
        Notification.warning("Os Campos foram limpos.");
    }

    interface ConfiguracaoBancoDadosViewUiBinder extends UiBinder<Widget, ConfiguracaoBancoDadosView> {
    }
}
