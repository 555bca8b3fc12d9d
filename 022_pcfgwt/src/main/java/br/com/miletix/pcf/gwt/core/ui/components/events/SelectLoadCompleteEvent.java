package br.com.miletix.pcf.gwt.core.ui.components.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/** Disparado quando um select termina de receber suas opcoes do servidor. */
public class SelectLoadCompleteEvent extends GwtEvent<SelectLoadCompleteEvent.SelectLoadCompleteHandler> {

    public interface SelectLoadCompleteHandler extends EventHandler {
        void onLoadComplete(SelectLoadCompleteEvent event);
    }

    private static final Type<SelectLoadCompleteHandler> TYPE = new Type<SelectLoadCompleteHandler>();

    public static Type<SelectLoadCompleteHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<SelectLoadCompleteHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(SelectLoadCompleteHandler handler) {
        handler.onLoadComplete(this);
    }
}
