package br.com.miletix.pcf.gwt.core.ui.components;

/** Link (elemento <a>) com o texto, o href, o target e os cliques do Anchor do GWT. */
public class Anchor extends com.google.gwt.user.client.ui.Anchor {

    public Anchor() {
        super();
    }
}
