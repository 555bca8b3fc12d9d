package br.com.miletix.pcf.gwt.core.ui.components;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.ContainerBase;

import com.google.gwt.dom.client.Document;

/** Painel sobre um elemento <ul>. */
public class Ul extends ContainerBase {

    public Ul() {
        super(Document.get().createULElement());
    }
}
