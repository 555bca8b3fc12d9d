/*
 * Builds the general status page: it shows switches for services, automatic SVC contingency and
 * debug mode, and adds license and legislation messages. The constructor starts three independent
 * asynchronous loads whose replies may arrive in any order, then ties each switch to a request
 * that sends its new value. Each time the widget is attached, a dependency check runs. When that
 * check finds an incompatibility, it hides the overview, shows a compatibility view and turns the
 * services switch off. When a switch request fails, its handler sets the switch back to the
 * opposite of the requested value.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.switchbox.SwitchBox;
import br.com.miletix.docfiscal.client.componentes.switchbox.event.SwitchChangeEvent;
import br.com.miletix.docfiscal.client.visaogeral.versao.VersaoCompativelView;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Div;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

public class VisaoGeralView extends Composite implements History {

    private static VisaoGeralViewUiBinder uiBinder = GWT.create(VisaoGeralViewUiBinder.class);
    @UiField
    protected SwitchBox servicos;
    @UiField
    protected SwitchBox servicoContingencia;
    @UiField
    protected SwitchBox modoDebug;

    @UiField
    protected Div visaoGeral;
    @UiField
    protected Div incompatibilidade;
    @UiField
    protected Div mensagensLicenca;
    /**
     * This area is made visible only when the legislation reply asks for a message to be shown.
     */
    @UiField
    protected Div mensagenslegislacao;

    
    /**
     * The switch handlers are attached after the loads start, but the load replies arrive later,
     * so they set switch values after the handlers are in place.
     */
    public VisaoGeralView() {
        initWidget(uiBinder.createAndBindUi(this));
        this.carregarStatusServidor();
        this.carregarStatusLicenca();
        this.carregarMensagemLegislacao();

        servicos.addSwitchChangeHandler(new SwitchChangeEvent.SwitchChangeHandler() {
            @Override
            public void onSwitchChange(SwitchChangeEvent event) {
                ativarServicos(event.getValue());
            }
        });
        servicoContingencia.addSwitchChangeHandler(new SwitchChangeEvent.SwitchChangeHandler() {
            @Override
            public void onSwitchChange(SwitchChangeEvent event) {
                ativarServicoContingencia(event.getValue());
            }
        });
        modoDebug.addSwitchChangeHandler(new SwitchChangeEvent.SwitchChangeHandler() {
            @Override
            public void onSwitchChange(SwitchChangeEvent event) {
                ativarModoDebug(event.getValue());
            }
        });
    }

    private void carregarMensagemLegislacao() {
        DocFiscalService service = new DocFiscalService("mensagem", "mensagem");

        // A failure is ignored on purpose, so the legislation area stays exactly as the template
        // left it.
        service.get(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {

                Model resultado = event.getModel();
                if (ValidatorUtils.notNull(resultado)) {
                    if (resultado.getBoo("exibirMsg")) {
                        Div mainMsg = new Div();
                        Div msgEl = new Div();
                        // The message string is inserted as HTML markup, so any tags in it are
                        // rendered rather than shown as text.
                        msgEl.getElement().setInnerHTML(resultado.getStr("mensagem"));
                        msgEl.setStyleName("alert alert-warning");
                        mainMsg.add(msgEl);
                        mensagenslegislacao.add(mainMsg);
                        mensagenslegislacao.setVisible(true);

                    }
                }
            }

            @Override
            public void onException(PCFException error) {
            }
        });
    }

    private void carregarStatusLicenca() {
        DocFiscalService service = new DocFiscalService("licenca", "status");

        service.get(null, new CommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                Model resultado = event.getModel();
                if (ValidatorUtils.notNull(resultado)) {
                    if (resultado.getBoo("exibirMsg")) {
                        // The list is cast from the generic value, and each entry's "lvl" becomes
                        // the alert style suffix; for example, lvl "danger" gives "alert
                        // alert-danger". Unlike the legislation area, this container is not made
                        // visible here.
                        ListModel mensagens = (ListModel) resultado.get("statusLicencaMsg");
                        Iterator<Model> iter = mensagens.iterator();
                        Div mainMsg = new Div();
                        while (iter.hasNext()) {
                            Model msg = iter.next();
                            Div msgEl = new Div();
                            msgEl.getElement().setInnerHTML(msg.getStr("txt"));
                            msgEl.setStyleName("alert alert-" + msg.getStr("lvl"));
                            mainMsg.add(msgEl);
                        }
                        mensagensLicenca.add(mainMsg);

                    }
                }
            }

            @Override
            public void onException(PCFException error) {
            }
        });
    }

    /**
     * This runs on every attach, not just once, so going back to this page repeats the dependency
     * check.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        verificarDependencias();
    }

    @Override
    public Widget getPrevious() {
        // Returns null, so there is no earlier widget to go back to from this page.
        return null;
    }

    @Override
    public String getName() {
        return "visaoGeral";
    }

    /**
     * The three switch states are read by their full dotted keys. A null model leaves the switches
     * unchanged, and a failure shows the server's message.
     */
    public void carregarStatusServidor() {

        DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");

        service.post(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                if (ValidatorUtils.notNull(event.getModel())) {
                    servicos.setValue(event.getModel().getBoo("servidor.configuracao.status.ativo"));
                    servicoContingencia.setValue(event.getModel().getBoo("servidor.configuracao.nfe.status.contingencia"));
                    modoDebug.setValue(event.getModel().getBoo("servidor.configuracao.nfe.status.debug"));
                }
            }

            @Override
            public void onException(PCFException error) {
                Notification.error("Erro ao carregar configurações do servidor: " + error.getMessage());
            }
        });

    }

    /**
     * The services switch is set from the server's "ativo" value, not the requested one. When the
     * server reports that no service is enabled, the switch is forced off and the user is sent to
     * the configuration screen. Otherwise the dependency check runs again, and the success path
     * also calls the page's refresh function.
     */
    private void ativarServicos(final boolean ativar) {

        DocFiscalService service = new DocFiscalService("configuracao", "ativarServicos");

        Model resultado = Models.newModel();
        resultado.add("ativar", ativar);
        service.post(resultado, new CommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                boolean ativo = event.getModel().getBoo("ativo");
                boolean existeServicoHabilitado = event.getModel().getBoo("existeServicoHabilitado");

                if (!existeServicoHabilitado) {
                    Notification.warning("Nenhum serviço foi habilitado! Defina os serviços em \"Configuração/Geral/Serviços ativos\".");
                    servicos.setValue(false);
                } else {
                    servicos.setValue(ativo);
                    verificarDependencias();
                    if (ativo) {
                        // verificarDependencias answers asynchronously, so this reads the
                        // visibility left by the last completed check. While an incompatibility is
                        // shown, neither the refresh nor the success notice happens.
                        if (!incompatibilidade.isVisible()) {
                            clickAtualizarInfo();
                            Notification.success("Serviços ativados com sucesso!");
                        }
                    } else {
                        Notification.warning("Serviços desativados!");
                    }
                }

            }

            @Override
            public void onException(PCFException error) {
                // Setting the switch back to the opposite of the requested value returns it to the
                // state it had before the user's click.
                servicos.setValue(!ativar);
                Notification.error("Erro ao " + (ativar ? "ativar" : "desativar") + " serviços!");
            }
        });
    }

    /**
     * This JSNI call runs the global atualizarInformacoes function on the host page's window, so
     * that function must exist on the page.
     */
    public native static void clickAtualizarInfo() /*-{
     $wnd.atualizarInformacoes();
     }-*/;

    /**
     * Depending on the reply, the page shows either the overview or the compatibility area, never
     * both. When a dependency exists, the services switch is also set off in the UI.
     */
    private void verificarDependencias() {

        DocFiscalService service = new DocFiscalService("compatibilidade", "verificarExistenciaIncompatibilidade");

        service.post(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                boolean existeDependencia = event.getModel().getBoo("existe");
                if (existeDependencia) {
                    Notification.warning("Existe dependência a ser resolvida");
                    // The area is cleared first, so checks that run again do not stack several
                    // compatibility views.
                    incompatibilidade.clear();
                    incompatibilidade.add(new VersaoCompativelView());
                    servicos.setValue(false);
                }
                incompatibilidade.setVisible(existeDependencia);
                visaoGeral.setVisible(!existeDependencia);
            }

            @Override
            public void onException(PCFException error) {
                Notification.error("Erro ao verificar existência de dependências: " + error.getMessage());
            }
        });

    }

    /**
     * The success notice appears only when the server's prior state differs from the request. For
     * example, ativar true with jaAtivo false shows "ativada", while asking for a state that is
     * already active shows nothing.
     */
    public void ativarServicoContingencia(final boolean ativar) {

        DocFiscalService service = new DocFiscalService("configuracao", "ativarServicoContingencia");

        Model resultado = Models.newModel();
        resultado.add("ativar", ativar);
        service.post(resultado, new CommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                boolean jaAtivo = event.getModel().getBoo("jaAtivo");
                if (ativar != jaAtivo) {
                    Notification.success("Contingência SVC automática " + (ativar ? "ativada" : "desativada") + " com sucesso!");
                }

            }

            @Override
            public void onException(PCFException error) {
                servicoContingencia.setValue(!ativar);
                Notification.error("Erro ao " + (ativar ? "ativar" : "desativar") + " contingência SVC automática!");
            }
        });
    }

    /**
     * This works like the contingency switch: a notice appears only when jaAtivo differs from
     * ativar, and a failure sets modoDebug back.
     */
    public void ativarModoDebug(final boolean ativar) {

        DocFiscalService service = new DocFiscalService("configuracao", "ativarModoDebug");

        Model resultado = Models.newModel();
        resultado.add("ativar", ativar);
        service.post(resultado, new CommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                boolean jaAtivo = event.getModel().getBoo("jaAtivo");
                if (ativar != jaAtivo) {
                    Notification.success("Modo debug " + (ativar ? "ativado" : "desativado") + " com sucesso!");
                }

            }

            @Override
            public void onException(PCFException error) {
                modoDebug.setValue(!ativar);
                Notification.error("Erro ao " + (ativar ? "ativar" : "desativar") + " modo debug!");
            }
        });
    }

    /**
     * The binder interface connects the template's SwitchBox and Div fields to this view.
     */
    interface VisaoGeralViewUiBinder extends UiBinder<Widget, VisaoGeralView> {
    }
}
