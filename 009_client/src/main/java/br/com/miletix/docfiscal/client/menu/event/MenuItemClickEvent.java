/*
 * A mouse event for menu-item clicks. One static type is shared by every handler registration, and
 * dispatch hands the event to each handler through onClickMenuItem.
 */
package br.com.miletix.docfiscal.client.menu.event;

import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.shared.EventHandler;

public class MenuItemClickEvent extends MouseEvent<MenuItemClickEvent.MenuItemHandler> {

    /**
     * Registers the DOM event name menuItemClick together with a prototype instance, which GWT
     * reuses when it dispatches native events of that name.
     */
    private static final DomEvent.Type<MenuItemHandler> TYPE = new DomEvent.Type<>("menuItemClick", new MenuItemClickEvent());

    @Override
    public DomEvent.Type<MenuItemHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(MenuItemHandler handler) {
        handler.onClickMenuItem(this);
    }

    public static DomEvent.Type<MenuItemHandler> getType() {
        return TYPE;
    }

    public interface MenuItemHandler extends EventHandler {

        public void onClickMenuItem(MenuItemClickEvent event);

    }
}
