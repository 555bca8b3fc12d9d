/*
 * Certificate configuration screen that registers as a History page whose back target is a new
 * ConfiguracaoMenuView. It only hosts CertificadoView, and getModel returns the embedded view's
 * Model so callers can read the form through this screen.
 */
package br.com.miletix.docfiscal.client.configuracao.certificado;

import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.pcf.basic.models.Model;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoCertificadoView extends Composite implements History {

    @UiField
    protected CertificadoView certificado;

    interface ConfiguracaoCertificadoViewUiBinder extends UiBinder<Widget, ConfiguracaoCertificadoView> {}
    private static ConfiguracaoCertificadoViewUiBinder uiBinder = GWT.create(ConfiguracaoCertificadoViewUiBinder.class);

    @Override
    public String getName() {
        return "Configuração do Certificado";
    }

    @Override
    public Widget getPrevious() {
        return new ConfiguracaoMenuView();
    }

    public ConfiguracaoCertificadoView() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    /**
     * Each call builds a new Model from the current field values.
     */
    public Model getModel() {
        return certificado.getModel();
    }

}
