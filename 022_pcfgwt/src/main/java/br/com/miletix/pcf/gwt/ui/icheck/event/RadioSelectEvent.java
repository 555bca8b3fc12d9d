package br.com.miletix.pcf.gwt.ui.icheck.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/** O usuario escolheu um Radio (getValue true). */
public class RadioSelectEvent extends GwtEvent<RadioSelectEvent.RadioSelectHandler> {

    public interface RadioSelectHandler extends EventHandler {
        void onRadioSelect(RadioSelectEvent event);
    }

    private static final Type<RadioSelectHandler> TYPE = new Type<RadioSelectHandler>();

    private final Boolean value;

    public RadioSelectEvent(Boolean value) {
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    public static Type<RadioSelectHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<RadioSelectHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(RadioSelectHandler handler) {
        handler.onRadioSelect(this);
    }
}
