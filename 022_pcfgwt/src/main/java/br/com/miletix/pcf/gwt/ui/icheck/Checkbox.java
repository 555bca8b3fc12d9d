package br.com.miletix.pcf.gwt.ui.icheck;

import br.com.miletix.pcf.gwt.ui.icheck.event.CheckboxChangeEvent;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.shared.HandlerRegistration;

/** Checkbox do iCheck; CheckboxChangeEvent a cada marcar ou desmarcar do usuario. */
public class Checkbox extends ICheckInput {

    public Checkbox() {
        super(Document.get().createCheckInputElement());
    }

    @Override
    void aoMudar(boolean marcado) {
        fireEvent(new CheckboxChangeEvent(Boolean.valueOf(marcado)));
    }

    public HandlerRegistration addCheckboxChangeHandler(CheckboxChangeEvent.CheckboxChangeHandler handler) {
        return addHandler(handler, CheckboxChangeEvent.getType());
    }
}
