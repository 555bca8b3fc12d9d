/*
 * Lets a widget accept menu-item click handlers, returning a registration that can later remove
 * each one.
 */
package br.com.miletix.docfiscal.client.menu.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasMenuItemHandlers extends HasHandlers {
    public HandlerRegistration addClickMenuItemHandler(MenuItemClickEvent.MenuItemHandler handler);

}
