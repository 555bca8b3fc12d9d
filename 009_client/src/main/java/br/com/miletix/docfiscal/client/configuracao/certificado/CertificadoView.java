/*
 * Registers the digital certificate either by uploading a file or, when the server reports a
 * Windows system, by picking one from the Windows certificate list. Either path reveals the filial
 * and password area, and the toolbar save posts getModel to salvarConfiguracaoCertificado and then
 * refreshes the grid. Grid rows carry test and delete buttons that post the row's own Model. The
 * isWindows and isBrowserCert flags record which path the user took and decide which fields
 * getModel sends.
 */
package br.com.miletix.docfiscal.client.configuracao.certificado;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.passwordtextboxlabel.PasswordTextBoxLabel;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionSaveClickEvent;
import br.com.miletix.docfiscal.client.ui.Select;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.ajax.AjaxAction;
import br.com.miletix.pcf.gwt.core.ui.ajax.AjaxActionHandler;
import br.com.miletix.pcf.gwt.core.ui.ajax.FormData;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Button;
import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.core.ui.components.FileInputField;
import br.com.miletix.pcf.gwt.ui.bootbox.Bootbox;
import br.com.miletix.pcf.gwt.ui.bootbox.event.BootboxHandler;
import br.com.miletix.pcf.gwt.ui.datagrid.DataGrid;
import br.com.miletix.pcf.gwt.ui.datagrid.events.ButtonGridClickEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class CertificadoView extends Composite {

    @UiField
    protected PasswordTextBoxLabel senha;

    @UiField
    protected Button btnCarregarCertificado;

    @UiField
    protected Button importarCertWindows;

    @UiField
    protected Select filialSelect;

    @UiField
    protected Div divFilialSenha;

    @UiField
    protected Div divCertificado;

    @UiField
    protected Div divCertificadoWindows;

    @UiField
    protected FileInputField arquivo;

    @UiField
    protected DataGrid table;

    @UiField
    protected Select certificadoSelect;

    /**
     * Starts as the server's answer about the OS, then is set false by the file button and true by
     * the Windows import; getModel adds certificado and serial only when it is true.
     */
    protected Boolean isWindows = false;

    /**
     * Sent as browser; it is true after a Windows import and false after a file upload.
     */
    protected Boolean isBrowserCert = false;

    interface CertificadoViewUiBinder extends UiBinder<Widget, CertificadoView> {}
    private static CertificadoViewUiBinder uiBinder = GWT.create(CertificadoViewUiBinder.class);

    public CertificadoView() {
        initWidget(uiBinder.createAndBindUi(this));

        DocFiscalService service = new DocFiscalService("configuracao", "verficarSoWindows");
        // Until this answer arrives the import button keeps its template visibility; on success
        // the view is reset to the load-a-file state.
        service.post(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                isWindows = event.getModel().getBoo("isWindows");

                importarCertWindows.setVisible(isWindows);
                esconderBotoesControle(true);
            }

            @Override
            public void onException(PCFException error) {
                Notification.error(error.getDetails());
            }
        });
    }

    @UiHandler("btnCarregarCertificado")
    public void onBtnCarregarCertificado(ClickEvent event){
        // Clears the Windows flag before opening the browser's file dialog through the input
        // element; picking a file fires onArquivoChange.
        isWindows = false;
        arquivo.getEl().<InputElement>cast().click();
    }

    public native void acionarPopupArquivo() /*-{
        $doc.getElementById('file').click();
     }-*/;

    @UiHandler("btnTestar")
    public void onBtnTestar(ButtonGridClickEvent event) {
        testarCertificado(event.getDataLine());
    }

    private void testarCertificado(Model model) {
        DocFiscalService service = new DocFiscalService("configuracao", "testarCertificado");

        service.post(model, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                // A false return shows nothing.
                if (event.getModel().getBoo("return")) {
                    Notification.success("Testado com sucesso!");
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.error(error.getDetails());
            }
        });
    }

    @UiHandler("btnExcluir")
    public void onBtnExcluir(ButtonGridClickEvent event) {
        final Model model = event.getDataLine();

        // Deletion waits for the user's confirmation; the row Model is final so the dialog
        // callback can capture it.
        Bootbox.confirm("Confirma exclusão do certificado?", new BootboxHandler() {
            public void execute(Boolean result) {
                if (result) {
                    excluirCertificado(model);
                }
            }
        });
    }

    private void excluirCertificado(Model model) {
        DocFiscalService service = new DocFiscalService("configuracao", "excluirCertificado");

        service.post(model, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                // The grid is refreshed only when the server confirms the deletion.
                if (event.getModel().getBoo("return")) {
                    Notification.success("Excluído com sucesso!");
                    table.refresh();
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.error(error.getDetails());
            }
        });
    }

    @UiHandler("toobarAction")
    void onToobarActionSaveClickHandler(ToobarActionSaveClickEvent event) {
        DocFiscalService service = new DocFiscalService("configuracao", "salvarConfiguracaoCertificado");

        Model model = getModel();

        service.post(model, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                Model retorno = event.getModel();
                // Outcomes are checked in this order: success refreshes the grid and resets the
                // view; then the server's errorMessage if present; then the isSenhaInvalida flag,
                // read only when the response contains it; otherwise a generic error.
                if (retorno.getBoo("return")) {
                    atualizarDataGrid();
                    Notification.success("Salvo com sucesso!");
                    esconderBotoesControle(true);

                } else if (ValidatorUtils.notNull(retorno.getStr("errorMessage"))) {
                    Notification.error(retorno.getStr("errorMessage"));

                } else if (retorno.containsKey("isSenhaInvalida") && retorno.getBoo("isSenhaInvalida")) {
                    Notification.error("Senha do certificado é inválida");

                } else {
                    Notification.error("Ocorreu erro ao salvar.");
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.error(error.getDetails());
            }
        });
    }

    /**
     * Always clears the fields first. With true it hides the filial/password area, shows the load
     * button and hides the Windows list; with false it only shows the filial/password area and
     * leaves the rest to the caller, as the Windows import and upload paths do.
     */
    protected void esconderBotoesControle(boolean carregarArquivo) {
        clearField();

        divFilialSenha.setVisible(!carregarArquivo);
        if(carregarArquivo){
            btnCarregarCertificado.setVisible(true);
            divCertificadoWindows.setVisible(false);
        }
    }

    public void atualizarDataGrid() {
        table.refresh();
    }

    public Model getModel() {
        Model model = Models.newModel();

        String valorSelect;
        // Any exception while reading the selected filial falls back to an empty codFilial rather
        // than stopping the save.
        try {
            valorSelect = filialSelect.getValue().getStr("value");
        } catch (Exception e) {
            valorSelect = "";
        }

        model.add("codFilial", valorSelect);
        model.add("senha", senha.getText());

        if (isWindows) {
            // Both keys carry the same selected value from the certificate list.
            model.add("certificado", certificadoSelect.getValueItem());
            model.add("serial", certificadoSelect.getValueItem());
        }

        model.add("browser", isBrowserCert);

        return model;
    }

    public void clearField() {
        senha.setText("");
        // Clearing resets the filial selection to the value "1" rather than to no selection.
        filialSelect.setSelectedValue("1");
    }

    @UiHandler("importarCertWindows")
    void onBtnImportarCertWindowsClick(ClickEvent event) {
        // Both flags go true so getModel sends the chosen certificate marked as browser; the list
        // is reloaded each time the button is pressed, and the password box is hidden on this
        // path.
        isWindows = true;
        isBrowserCert = true;
        this.esconderBotoesControle(false);

        divCertificadoWindows.setVisible(true);
        senha.setVisible(false);

        certificadoSelect.load();

    }

    @UiHandler("arquivo")
    void onArquivoChange(ChangeEvent event) {
        isBrowserCert = false;

        // Uploads the chosen file to configuracao/uploadcertificado.
        FormData data = new FormData().addFile("arquivo", "file");
        AjaxAction action = new AjaxAction("configuracao/uploadcertificado");

        action.exec(data, new AjaxActionHandler() {
            public void success(Model model) {
                // Only a true resultado reveals the filial/password area; a false one shows
                // nothing and leaves the file input set.
                if (model.getBoo("resultado")) {
                    esconderBotoesControle(false);
                    Notification.success("Certificado carregado com sucesso");
                    senha.setVisible(true);
                    divCertificadoWindows.setVisible(false);
                    // Blanking the input lets the same file be chosen again and still fire a
                    // change event.
                    arquivo.setValue("");
                }
            }

            public void error(Throwable throwable) {
                Notification.error("Erro: " + throwable.getLocalizedMessage());
                arquivo.setValue("");
            }
        });
    }

}
