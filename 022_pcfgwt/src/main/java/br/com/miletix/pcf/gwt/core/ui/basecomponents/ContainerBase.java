package br.com.miletix.pcf.gwt.core.ui.basecomponents;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

/** Painel sobre um elemento qualquer: os filhos vao direto para dentro dele. */
public class ContainerBase extends ComplexPanel {

    public ContainerBase(Element element) {
        setElement(element);
    }

    @Override
    public void add(Widget child) {
        add(child, getElement());
    }
}
