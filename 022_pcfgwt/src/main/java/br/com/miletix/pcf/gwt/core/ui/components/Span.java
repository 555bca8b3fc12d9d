package br.com.miletix.pcf.gwt.core.ui.components;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.ContainerBase;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.HasText;

/** Elemento <span>, com texto ou filhos. */
public class Span extends ContainerBase implements HasText {

    public Span() {
        super(Document.get().createSpanElement());
    }

    @Override
    public String getText() {
        return getElement().getInnerText();
    }

    @Override
    public void setText(String text) {
        clear();
        getElement().setInnerText(text);
    }
}
