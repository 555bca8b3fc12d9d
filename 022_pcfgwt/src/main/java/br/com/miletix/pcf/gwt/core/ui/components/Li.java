package br.com.miletix.pcf.gwt.core.ui.components;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.ContainerBase;

import com.google.gwt.dom.client.Document;

/** Painel sobre um elemento <li>. */
public class Li extends ContainerBase {

    public Li() {
        super(Document.get().createLIElement());
    }
}
