package br.com.miletix.pcf.gwt.core.ui.components;

import com.google.gwt.user.client.ui.PasswordTextBox;

/** Campo de senha no estilo do Bootstrap (form-control). */
public class PasswordField extends PasswordTextBox {

    public PasswordField() {
        super();
        addStyleName("form-control");
    }
}
