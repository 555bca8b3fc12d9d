/*
 * Database configuration screen that registers as a History page and embeds ConexaoView. Save
 * collects the form into a new Model and posts it to salvarConfiguracaoBancoDados, while clean
 * clears the form. Both toolbar handlers listen on the same toobarAction widget, and UiBinder
 * routes each event to a handler by its parameter type.
 */
package br.com.miletix.docfiscal.client.configuracao.bancodedados;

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
        // Builds a new menu view on each call rather than reusing one.
        return new ConfiguracaoMenuView();
    }

    @UiHandler("toobarAction")
    void onToobarActionSaveClickHandler(ToobarActionSaveClickEvent event) {
        DocFiscalService service = new DocFiscalService("configuracao", "salvarConfiguracaoBancoDados");

        Model model = getModel();

        service.post(model, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                // A false return opens a modal alert that the user must dismiss, while success
                // shows a passing notification.
                if (event.getModel().getBoo("return")) {
                    Notification.success("Salvo com sucesso!");
                } else {
                    Bootbox.alert("Não foi possível salvar configuração, verifique os dados e teste novamente");
                }
            }

            @Override
            public void onException(PCFException error) {
                // The exception's details are not shown; every failure in this handler gets the
                // same message.
                Notification.error("Ocorreu erro ao tentar Salvar.");
            }
        });
    }

    private Model getModel() {
        Model model = Models.newModel();

        // conexaoView.getModel fills this Model in place and returns the same object, so its
        // return value is not needed here.
        conexaoView.getModel(model);

        return model;
    }

    @UiHandler("toobarAction")
    void onToobarActionCleanClickHandler(ToobarActionCleanClickEvent event) {
        // Only the input values are reset; the mode radios and visible panels stay as they were.
        conexaoView.clearField();
        Notification.warning("Os Campos foram limpos.");
    }

    interface ConfiguracaoBancoDadosViewUiBinder extends UiBinder<Widget, ConfiguracaoBancoDadosView> {
    }
}
