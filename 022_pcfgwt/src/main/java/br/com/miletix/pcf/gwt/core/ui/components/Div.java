package br.com.miletix.pcf.gwt.core.ui.components;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.ContainerBase;

import com.google.gwt.dom.client.Document;

/** Painel sobre um elemento <div>. */
public class Div extends ContainerBase {

    public Div() {
        super(Document.get().createDivElement());
    }
}
