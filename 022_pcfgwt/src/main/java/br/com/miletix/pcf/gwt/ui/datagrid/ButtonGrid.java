package br.com.miletix.pcf.gwt.ui.datagrid;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.ui.datagrid.events.ButtonGridClickEvent;

import com.google.gwt.event.shared.HandlerRegistration;

/** Coluna de botoes de um DataGrid: um botao por linha, que dispara ButtonGridClickEvent com a linha. */
public class ButtonGrid extends ColumnGrid {

    private String text = "";
    private String style = "btn btn-default btn-xs";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public HandlerRegistration addButtonGridClickHandler(ButtonGridClickEvent.ButtonGridClickHandler handler) {
        return addHandler(handler, ButtonGridClickEvent.getType());
    }

    void clicar(Model linha) {
        fireEvent(new ButtonGridClickEvent(linha));
    }
}
