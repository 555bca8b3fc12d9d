package br.com.miletix.pcf.gwt.ui.datagrid.events;

import br.com.miletix.pcf.basic.models.Model;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/** Clique num botao de uma linha do DataGrid; getDataLine e a linha (o Model que o servidor mandou). */
public class ButtonGridClickEvent extends GwtEvent<ButtonGridClickEvent.ButtonGridClickHandler> {

    public interface ButtonGridClickHandler extends EventHandler {
        void onButtonGridClick(ButtonGridClickEvent event);
    }

    private static final Type<ButtonGridClickHandler> TYPE = new Type<ButtonGridClickHandler>();

    private final Model dataLine;

    public ButtonGridClickEvent(Model dataLine) {
        this.dataLine = dataLine;
    }

    public Model getDataLine() {
        return dataLine;
    }

    public static Type<ButtonGridClickHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<ButtonGridClickHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(ButtonGridClickHandler handler) {
        handler.onButtonGridClick(this);
    }
}
