/*
 * Edits the database connection settings in one of two modes: a simple mode that uses only a
 * TNSNAMES identifier, and a detailed mode with host, port and a SID or service name. When the
 * view is built it asks the configuracao service for the stored settings, and setModel fills the
 * fields and picks the mode from them. The mode radios swap the visible panels and blank the
 * fields of the mode being hidden. getModel writes the fields back under the same keys into a
 * caller's Model, which feeds both the connection test here and the save in the enclosing screen.
 */
package br.com.miletix.docfiscal.client.configuracao.bancodedados;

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
    /**
     * Holds either the SID or the service name; the conexaoSid radio decides which key getModel
     * stores it under.
     */
    @UiField
    TextField textTipoConexao;
    @UiField
    TextField textUsuario;
    @UiField
    PasswordField textSenha;
    /**
     * Simple-mode field, read and written under the bancodados.servidor key.
     */
    @UiField
    TextField textIdentificacaoTNSNAMES;
    @UiField
    Div configuracaoSimplesView;
    @UiField
    Div configuracaoDetalhadaView;
    @UiField
    Div tipoConfiguracao;
    @UiField
    Radio configuracaoSimples;
    @UiField
    Radio configuracaoDetalhada;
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
        // Binding must come first because init and help use the injected fields, and the load
        // callback fills them later.
        initWidget(uiBinder.createAndBindUi(this));

        init();
    }

    private void init() {
        // The request is asynchronous, so help() below runs before the fields are filled, and the
        // form stays empty if the call fails.
        DocFiscalService service = new DocFiscalService("configuracao", "buscarConfiguracoesBancoDados");
        service.post(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                Model model = event.getModel();

                setModel(model);

                // A false tnsAdmin flag only warns that simple mode will not work; the values
                // already loaded are kept.
                if (!model.getBoo("tnsAdmin")) {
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

    private void help() {
        helpConexaoOCI.init("Utiliza cliente OCI", new HelpConexaoBancoSimplesView());
    }

    /**
     * Selecting simple mode shows its panel and blanks host, port and SID/service name so getModel
     * sends no stale detailed values; when the event carries false, only the panels swap.
     */
    @UiHandler("configuracaoSimples")
    void OnConfiguracaoSimples(RadioSelectEvent event) {
        Boolean isSelected = event.getValue();

        configuracaoSimplesView.setVisible(isSelected);
        configuracaoDetalhadaView.setVisible(!isSelected);

        if (isSelected) {
            textHost.setValue("");
            textPorta.setValue("");
            textTipoConexao.setValue("");
        }
    }

    @UiHandler("configuracaoDetalhada")
    void OnConfiguracaoDetalhada(RadioSelectEvent event) {
        Boolean isSelected = event.getValue();

        configuracaoSimplesView.setVisible(!isSelected);
        configuracaoDetalhadaView.setVisible(isSelected);

        if (isSelected) {
            textIdentificacaoTNSNAMES.setValue("");
        }
    }

    /**
     * Resets every input including the OCI checkbox, but leaves the mode radios, the SID/service
     * radios and the panel visibility as they are.
     */
    public void clearField() {
        textHost.setValue("");
        textPorta.setValue("");
        textTipoConexao.setValue("");
        textUsuario.setValue("");
        textSenha.setValue("");
        textIdentificacaoTNSNAMES.setValue("");
        utilizaClienteOci.setValue(false);
    }

    private void setModel(Model model) {
        // Fills both modes' fields from the same response; the OCI flag goes through
        // Boolean(String), so only a case-insensitive "true" checks the box, and null or any other
        // text leaves it unchecked.
        textUsuario.setValue(model.getStr("servidor.configuracao.nfe.bancodados.usuario"));
        textSenha.setValue(model.getStr("servidor.configuracao.nfe.bancodados.senha"));
        textIdentificacaoTNSNAMES.setValue(model.getStr("servidor.configuracao.nfe.bancodados.servidor"));
        textHost.setValue(model.getStr("servidor.configuracao.nfe.bancodados.host"));
        // Recupera do backend o valor do checkbox do cliente OCI
        utilizaClienteOci.setValue(new Boolean(model.getStr("servidor.configuracao.nfe.bancodados.oci")));

        // Any non-empty host switches the form to detailed mode; with an empty host the radios and
        // panels keep their current state.
        if (!textHost.getValue().isEmpty()) {
            configuracaoSimplesView.setVisible(false);
            configuracaoSimples.setValue(false);
            configuracaoDetalhadaView.setVisible(true);
            configuracaoDetalhada.setValue(true);
        }

        // SID wins over service name. For example, sid "ORCL" and servicename "svc" give the text
        // "ORCL" with only conexaoSid checked; sid "" and servicename "svc" give "svc" with only
        // conexaoServiceName checked; both empty leave both radios unchecked.
        if (configuracaoDetalhada.getValue()) {
            String sid = model.getStr("servidor.configuracao.nfe.bancodados.sid");
            String serviceName = model.getStr("servidor.configuracao.nfe.bancodados.servicename");

            textTipoConexao.setValue((sid != null && !sid.isEmpty()) ? sid : serviceName);

            conexaoSid.setValue((sid != null && !sid.isEmpty()) ? true : false);
            conexaoServiceName.setValue(!conexaoSid.getValue() && (serviceName != null && !serviceName.isEmpty()) ? true : false);
        }

        textPorta.setValue(model.getStr("servidor.configuracao.nfe.bancodados.port"));
    }

    /**
     * Adds into the Model the caller passed and returns that same object, overwriting these keys
     * and marking the configuration as importado.
     */
    public Model getModel(Model model) {
        model.add("servidor.configuracao.nfe.bancodados.usuario", textUsuario.getValue());
        model.add("servidor.configuracao.nfe.bancodados.senha", textSenha.getValue());
        model.add("servidor.configuracao.nfe.bancodados.servidor", textIdentificacaoTNSNAMES.getValue());
        model.add("servidor.configuracao.nfe.bancodados.host", textHost.getValue());
        model.add("servidor.configuracao.nfe.bancodados.port", textPorta.getValue());
        model.add("servidor.configuracao.importado", true);

        // Passando o value do checkbox para backend
        model.add("servidor.configuracao.nfe.bancodados.oci", utilizaClienteOci.getValue());

        // Only one of sid and servicename carries the value and the other is sent blank; with
        // neither radio checked, the value goes to servicename.
        if (conexaoSid.getValue()) {
            model.add("servidor.configuracao.nfe.bancodados.sid", textTipoConexao.getValue());
            model.add("servidor.configuracao.nfe.bancodados.servicename", "");
        } else {
            model.add("servidor.configuracao.nfe.bancodados.servicename", textTipoConexao.getValue());
            model.add("servidor.configuracao.nfe.bancodados.sid", "");
        }

        return model;
    }

    @UiHandler("btnTesteConexao")
    void onButtonClick(ClickEvent event) {
        DocFiscalService service = new DocFiscalService("configuracao", "testarConexaoBancoDados");
        Model param = getModel(new Model());

        service.post(param, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                Model result = event.getModel();
                // A null result shows no message; otherwise retorno picks between success and an
                // error that appends the server's msg text.
                if (null != result) {
                    Boolean boo = result.getBoo("retorno");

                    if (boo) {
                        Notification.success("Conectado com sucesso!");
                    } else {
                        Notification.error("Ocorreu um erro ao tentar conectar. Erro original: " + result.getStr("msg"));
                    }
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.display(error.getLocalizedMessage());
            }
        });

    }

    interface ConexaoViewUiBinder extends UiBinder<Widget, ConexaoView> {
    }

}
