/*
 * Static help content for the simple database connection, built wholly from its UiBinder template;
 * ConexaoView hands a new instance to the OCI help box.
 */
package br.com.miletix.docfiscal.client.configuracao.bancodedados;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class HelpConexaoBancoSimplesView extends Composite {

    private static HelpConexaoBancoSimplesViewUiBinder uiBinder = GWT.create(HelpConexaoBancoSimplesViewUiBinder.class);

    public HelpConexaoBancoSimplesView() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    interface HelpConexaoBancoSimplesViewUiBinder extends UiBinder<Widget, HelpConexaoBancoSimplesView> {
    }
}
