package br.com.miletix.pcf.gwt.core.ui.basecomponents;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/** Widget sobre um elemento qualquer, que {@link #getEl()} devolve ja no tipo do elemento. */
public class WidgetBase<E extends Element> extends Widget {

    public WidgetBase(Element element) {
        setElement(element);
    }

    public E getEl() {
        return getElement().<E>cast();
    }
}
