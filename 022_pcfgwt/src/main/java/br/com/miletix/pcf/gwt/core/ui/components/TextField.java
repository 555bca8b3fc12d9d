package br.com.miletix.pcf.gwt.core.ui.components;

import com.google.gwt.user.client.ui.TextBox;

/** Campo de texto no estilo do Bootstrap (form-control). */
public class TextField extends TextBox {

    public TextField() {
        super();
        addStyleName("form-control");
    }
}
