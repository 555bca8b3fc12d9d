/*
 * Shows the server's NF-e totals in ten labels, grouped as plain, DPEC and SCAN, plus a cancelled
 * total, and refreshes them when the anchor is clicked. The constructor binds the template and
 * then starts the first load. The anchor handler sets the notify flag and repeats the same
 * request, so the constructor's load is silent and later loads report their outcome.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Anchor;
import br.com.miletix.pcf.gwt.core.ui.components.Label;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class NfeTabPaneView extends Composite {

    /**
     * GWT.create builds the UiBinder for this view's template, and the static field means every
     * instance shares that one binder.
     */
    private static NfeTabPaneViewUiBinder uiBinder = GWT.create(NfeTabPaneViewUiBinder.class);

    @UiField
    protected Label nfeProcessadaScan;
    @UiField
    protected Label nfeAprovadaScan;
    @UiField
    protected Label nfeReprovadaScan;
    @UiField
    protected Label nfeProcessadaDpec;
    @UiField
    protected Label nfeAProvadaDpec;
    @UiField
    protected Label nfeReprovadaDpec;
    @UiField
    protected Label nfeProcessada;
    @UiField
    protected Label nfeAprovada;
    @UiField
    protected Label nfeReprovada;
    @UiField
    protected Label nfeCancelada;
    @UiField
    protected Anchor anchor;

    /**
     * This starts false and is set true only by the anchor handler, never back to false. So the
     * constructor's load shows no notice, and every load after the first click does.
     */
    private boolean avisarAtualizacao;


    public NfeTabPaneView() {
        // The template has to be bound before the request starts, so the UiField labels exist when
        // the callback writes into them.
        initWidget(uiBinder.createAndBindUi(this));
        atualizarView();
    }

    private void atualizarView() {

        // An empty model is posted, so the request carries no filter and the server returns every
        // total in one reply.
        DocFiscalService service = new DocFiscalService("configuracao", "consultarTotalNota");

        service.post(Models.newModel(), new CommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                // Each label shows the string stored under a key named like its field; whatever
                // text the server sends is displayed as is.
                nfeReprovada.setText(event.getModel().getStr("nfeReprovada"));
                nfeAprovada.setText(event.getModel().getStr("nfeAprovada"));
                nfeProcessada.setText(event.getModel().getStr("nfeProcessada"));
                nfeCancelada.setText(event.getModel().getStr("nfeCancelada"));
                nfeReprovadaDpec.setText(event.getModel().getStr("nfeReprovadaDpec"));
                nfeAProvadaDpec.setText(event.getModel().getStr("nfeAProvadaDpec"));
                nfeProcessadaDpec.setText(event.getModel().getStr("nfeProcessadaDpec"));
                nfeReprovadaScan.setText(event.getModel().getStr("nfeReprovadaScan"));
                nfeAprovadaScan.setText(event.getModel().getStr("nfeAprovadaScan"));
                nfeProcessadaScan.setText(event.getModel().getStr("nfeProcessadaScan"));
                if (avisarAtualizacao) {
                    Notification.display("Dados Atualizados!");
                }
            }

            @Override
            public void onException(PCFException error) {
                // A failed load changes no label, so the previous values stay on screen, and the
                // error shows only after a click.
                if (avisarAtualizacao) {
                    Notification.error("Erro ao atualizar os dados!");
                }
            }
        });
    }

    @UiHandler("anchor")
    void onBtnAtualizarClick(ClickEvent event) {
        // The request is asynchronous, so the notice is shown by the callback once it answers.
        avisarAtualizacao = true;
        atualizarView();
    }

    /**
     * The binder interface ties the template's root widget to the fields of this view.
     */
    interface NfeTabPaneViewUiBinder extends UiBinder<Widget, NfeTabPaneView> {
    }
}
