package br.com.miletix.pcf.gwt.core.ui.components;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.WidgetBase;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;

/** Input de arquivo; o change dispara quando um arquivo e escolhido. */
public class FileInputField extends WidgetBase<InputElement> implements HasChangeHandlers {

    public FileInputField() {
        super(Document.get().createFileInputElement());
    }

    public String getValue() {
        return getEl().getValue();
    }

    public void setValue(String value) {
        getEl().setValue(value);
    }

    /** Id do input, pelo qual o FormData acha o arquivo escolhido. */
    public void setElementId(String id) {
        getEl().setId(id);
    }

    @Override
    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return addDomHandler(handler, ChangeEvent.getType());
    }
}
