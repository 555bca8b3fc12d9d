package br.com.miletix.pcf.gwt.ui.icheck;

import br.com.miletix.pcf.gwt.ui.icheck.event.RadioSelectEvent;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.shared.HandlerRegistration;

/** Radio do iCheck (o grupo e o atributo name); RadioSelectEvent quando o usuario o escolhe. */
public class Radio extends ICheckInput {

    public Radio() {
        super(Document.get().createRadioInputElement(""));
    }

    @Override
    void aoMudar(boolean marcado) {
        if (marcado) {
            fireEvent(new RadioSelectEvent(Boolean.TRUE));
        }
    }

    public HandlerRegistration addRadioSelectHandler(RadioSelectEvent.RadioSelectHandler handler) {
        return addHandler(handler, RadioSelectEvent.getType());
    }
}
