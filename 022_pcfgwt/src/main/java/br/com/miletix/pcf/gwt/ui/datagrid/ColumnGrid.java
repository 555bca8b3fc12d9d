package br.com.miletix.pcf.gwt.ui.datagrid;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.Widget;

/** Coluna de texto de um DataGrid: o titulo e a chave da linha que ela mostra. So descreve, nunca e exibida. */
public class ColumnGrid extends Widget {

    private String header = "";
    private String field;

    public ColumnGrid() {
        setElement(Document.get().createDivElement());
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
