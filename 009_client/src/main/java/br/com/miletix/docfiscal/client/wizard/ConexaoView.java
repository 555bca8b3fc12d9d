/*
 * A form for database connection settings. On construction it fetches the stored settings from the
 * configuracao service and copies them into the fields, warning when the server reports TNS_ADMIN
 * as not configured. getModel writes the fields back under the same keys for callers that save
 * them. Two radios switch between the simple and detailed views and clear the fields each time.
 * The test button posts the current fields to the connection-test service and reports the result.
 */
package br.com.miletix.docfiscal.client.wizard;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.helpbox.HelpBoxView;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.core.ui.components.PasswordField;
import br.com.miletix.pcf.gwt.core.ui.components.TextField;
import br.com.miletix.pcf.gwt.ui.icheck.Checkbox;
import br.com.miletix.pcf.gwt.ui.icheck.Radio;
import br.com.miletix.pcf.gwt.ui.icheck.event.RadioSelectEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConexaoView extends Composite {

    private static ConexaoViewUiBinder uiBinder = GWT.create(ConexaoViewUiBinder.class);
    @UiField
    TextField textHost;
    @UiField
    TextField textPorta;
    @UiField
    TextField textTipoConexao;
    @UiField
    TextField textUsuario;
    @UiField
    PasswordField textSenha;
    @UiField
    TextField textIdentificacaoTNSNAMES;
    @UiField
    Div configuracaoSimplesView;
    @UiField
    Div configuracaoDetalhadaView;
    @UiField
    Div tipoConfiguracao;
    @UiField
    Div tipoConexao;
    @UiField
    Radio conexaoServiceName;
    @UiField
    Radio conexaoSid;
    @UiField
    Checkbox utilizaClienteOci;
    @UiField
    protected HelpBoxView helpConexaoOCI;


    public ConexaoView() {
        initWidget(uiBinder.createAndBindUi(this));
        init();
    }

    /**
     * The settings request is asynchronous, so the fields stay empty until the reply arrives. The
     * help box is set up at once without waiting for it.
     */
    private void init() {
        DocFiscalService service = new DocFiscalService("configuracao", "buscarConfiguracoesBancoDados");
        service.post(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                Model model = event.getModel();
                ConexaoView.this.setModel(model);

                if(!model.getBoo("tnsAdmin")){
                 Notification.warning("A variável TNS_ADMIN não está configurada corretamente. A configuração simples não funcionará.");
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.error(error.getLocalizedMessage());
            }
        });
        help();
    }

    private void help(){
        helpConexaoOCI.init("Utiliza cliente OCI",new HelpConexaoBancoSimplesView());
    }


    /**
     * Switching mode wipes the fields, including values loaded from the server, so the user enters
     * them again for the chosen mode.
     */
    @UiHandler("configuracaoSimples")
    void OnConfiguracaoSimples(RadioSelectEvent event) {
        configuracaoSimplesView.setVisible(true);
        configuracaoDetalhadaView.setVisible(false);
        clearField();
    }

    @UiHandler("configuracaoDetalhada")
    void OnConfiguracaoDetalhada(RadioSelectEvent event) {
        configuracaoSimplesView.setVisible(false);
        configuracaoDetalhadaView.setVisible(true);
        clearField();
    }

    /**
     * Resets only the text fields and the OCI checkbox; the SID and service-name radios keep their
     * state.
     */
    public void clearField(){
        textHost.setValue("");
        textPorta.setValue("");
        textTipoConexao.setValue("");
        textUsuario.setValue("");
        textSenha.setValue("");
        textIdentificacaoTNSNAMES.setValue("");
        utilizaClienteOci.setValue(false);
    }

    /**
     * Fills the fields from the flat keys returned by the server. The OCI flag is parsed from a
     * string, so only "true" in any letter case checks the box, and null leaves it unchecked.
     */
    private void setModel(Model model) {
        textUsuario.setValue(model.getStr("servidor.configuracao.nfe.bancodados.usuario"));
        textSenha.setValue(model.getStr("servidor.configuracao.nfe.bancodados.senha"));
        textIdentificacaoTNSNAMES.setValue(model.getStr("servidor.configuracao.nfe.bancodados.servidor"));
        textHost.setValue(model.getStr("servidor.configuracao.nfe.bancodados.host"));
        textPorta.setValue(model.getStr("servidor.configuracao.nfe.bancodados.port"));
        utilizaClienteOci.setValue(new Boolean(model.getStr("servidor.configuracao.nfe.bancodados.oci")));
        String sid = model.getStr("servidor.configuracao.nfe.bancodados.sid");
        String serviceName = model.getStr("servidor.configuracao.nfe.bancodados.servicename");

        // One text field holds either identifier, and a non-empty SID wins. Example: sid ORCL with
        // servicename svc shows ORCL with the SID radio on. An empty sid with servicename svc
        // shows svc with the service-name radio on. If both are empty, neither radio is set here,
        // and the check below falls back to SID.
        textTipoConexao.setValue((sid != null && !sid.isEmpty()) ? sid : serviceName);
        conexaoSid.setValue((sid != null && !sid.isEmpty()));
        conexaoServiceName.setValue(!conexaoSid.getValue() && (serviceName != null && !serviceName.isEmpty()));

        if (!conexaoSid.getValue() && !conexaoServiceName.getValue()) {
            conexaoSid.setValue(true);
        }

    }

    /**
     * Adds the fields to the given model and returns that same model. The shared text field is
     * written under sid when the SID radio is on and under servicename otherwise, so only one of
     * those keys is written. importado is always set to true.
     */
    public Model getModel(Model model) {
        model.add("servidor.configuracao.nfe.bancodados.usuario",             textUsuario.getValue());
        model.add("servidor.configuracao.nfe.bancodados.senha",               textSenha.getValue());
        model.add("servidor.configuracao.nfe.bancodados.servidor",            textIdentificacaoTNSNAMES.getValue());
        model.add("servidor.configuracao.nfe.bancodados.host",                textHost.getValue());
        model.add("servidor.configuracao.nfe.bancodados.port",                textPorta.getValue());

        if (conexaoSid.getValue()) {
            model.add("servidor.configuracao.nfe.bancodados.sid", textTipoConexao.getValue());

        } else {
            model.add("servidor.configuracao.nfe.bancodados.servicename", textTipoConexao.getValue());

        }
        model.add("servidor.configuracao.importado",                            true);
        model.add("servidor.configuracao.nfe.bancodados.oci",                   utilizaClienteOci.getValue());

        return model;
    }

    /**
     * getModel runs before the check, but nothing is posted when both the TNSNAMES identifier and
     * the host are empty.
     */
    @UiHandler("btnTesteConexao")
    void onButtonClick(ClickEvent event) {
        DocFiscalService service = new DocFiscalService("configuracao", "testarConexaoBancoDados");
        Model param = getModel(new Model());
        if(textIdentificacaoTNSNAMES.getValue().isEmpty() && textHost.getValue().isEmpty()) {
            Notification.warning("Por favor, informe o campo \"Servidor\" ou faça a \"Configuração detalhada\".");
            return;
        }
        service.post(param, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                // The fields are checked again when the server answers, in case they were cleared
                // while the request was running.
                if(textIdentificacaoTNSNAMES.getValue().isEmpty() && textHost.getValue().isEmpty()) {
                    Notification.warning("Por favor, informe o campo \"Servidor\" ou faça a \"Configuração detalhada\".");
                } else {
                    Model result = event.getModel();
                    if(null != result) {
                        Boolean boo = result.getBoo("retorno");
                        if(boo) {
                            Notification.success("Conectado com sucesso!");
                        } else {
                            Notification.error("Ocorreu um erro ao tentar conectar." + result.getStr("msg"));
                        }
                    }
                }
            }

            @Override
            public void onException(PCFException error) {
                // Service failures go through the plain display notification, not the error style
                // used for a failed connection.
                Notification.display(error.getLocalizedMessage());
            }
        });
    }

    interface ConexaoViewUiBinder extends UiBinder<Widget, ConexaoView> {
    }
}
