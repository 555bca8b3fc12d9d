package br.com.miletix.pcf.gwt.core.ui.components;

/** Botao no estilo do Bootstrap ("btn btn-default" ate que outro estilo seja dado). */
public class Button extends com.google.gwt.user.client.ui.Button {

    public Button() {
        super();
        setStyleName("btn btn-default");
    }
}
