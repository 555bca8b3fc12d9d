package br.com.miletix.pcf.gwt.ui.icheck.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/** O usuario marcou ou desmarcou um Checkbox; getValue e o novo estado. */
public class CheckboxChangeEvent extends GwtEvent<CheckboxChangeEvent.CheckboxChangeHandler> {

    public interface CheckboxChangeHandler extends EventHandler {
        void onCheckboxChange(CheckboxChangeEvent event);
    }

    private static final Type<CheckboxChangeHandler> TYPE = new Type<CheckboxChangeHandler>();

    private final Boolean value;

    public CheckboxChangeEvent(Boolean value) {
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    public static Type<CheckboxChangeHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<CheckboxChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(CheckboxChangeHandler handler) {
        handler.onCheckboxChange(this);
    }
}
