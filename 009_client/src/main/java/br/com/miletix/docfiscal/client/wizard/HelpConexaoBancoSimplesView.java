/*
 * Builds a static help panel entirely from its UiBinder template. ConexaoView passes a new
 * instance to its help box for the OCI client option.
 */
package br.com.miletix.docfiscal.client.wizard;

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
