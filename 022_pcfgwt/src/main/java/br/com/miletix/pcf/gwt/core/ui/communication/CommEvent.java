package br.com.miletix.pcf.gwt.core.ui.communication;

import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;

/**
 * Conteudo de uma resposta: um objeto JSON chega como Model, um array de objetos como ListModel; uma resposta
 * vazia deixa os dois nulos.
 */
public class CommEvent {

    private final Object resultado;

    public CommEvent(Object resultado) {
        this.resultado = resultado;
    }

    public Model getModel() {
        return resultado instanceof Model ? (Model) resultado : null;
    }

    public ListModel getListModel() {
        return resultado instanceof ListModel ? (ListModel) resultado : null;
    }
}
