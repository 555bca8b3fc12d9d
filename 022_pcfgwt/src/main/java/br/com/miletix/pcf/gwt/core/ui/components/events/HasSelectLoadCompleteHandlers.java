package br.com.miletix.pcf.gwt.core.ui.components.events;

import com.google.gwt.event.shared.HandlerRegistration;

public interface HasSelectLoadCompleteHandlers {

    HandlerRegistration addSelectLoadCompleteHandler(SelectLoadCompleteEvent.SelectLoadCompleteHandler handler);
}
