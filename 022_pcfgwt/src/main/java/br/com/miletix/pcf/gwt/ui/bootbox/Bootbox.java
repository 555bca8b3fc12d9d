package br.com.miletix.pcf.gwt.ui.bootbox;

import br.com.miletix.pcf.gwt.ui.bootbox.event.BootboxHandler;

/** Dialogos do bootbox (a pagina carrega jQuery, Bootstrap e bootbox). A mensagem e HTML. */
public final class Bootbox {

    private Bootbox() {
    }

    public static native void alert(String message) /*-{
        $wnd.bootbox.alert(message);
    }-*/;

    public static native void confirm(String message, BootboxHandler handler) /*-{
        $wnd.bootbox.confirm(message, $entry(function(result) {
            handler.@br.com.miletix.pcf.gwt.ui.bootbox.event.BootboxHandler::execute(Ljava/lang/Boolean;)(@java.lang.Boolean::valueOf(Z)(!!result));
        }));
    }-*/;
}
