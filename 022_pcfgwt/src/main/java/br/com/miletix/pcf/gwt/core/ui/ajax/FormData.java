package br.com.miletix.pcf.gwt.core.ui.ajax;

import com.google.gwt.core.client.JavaScriptObject;

/** Corpo multipart (FormData do navegador) de um {@link AjaxAction}. */
public class FormData {

    private final JavaScriptObject data = criar();

    /**
     * Junta o arquivo escolhido no input de id {@code idElemento} como a parte {@code nome}; sem arquivo escolhido,
     * nada e juntado.
     */
    public FormData addFile(String idElemento, String nome) {
        anexarArquivo(data, idElemento, nome);
        return this;
    }

    JavaScriptObject getData() {
        return data;
    }

    private static native JavaScriptObject criar() /*-{
        return new $wnd.FormData();
    }-*/;

    private static native void anexarArquivo(JavaScriptObject data, String id, String nome) /*-{
        var input = $doc.getElementById(id);
        if (input && input.files && input.files.length > 0) {
            data.append(nome, input.files[0], input.files[0].name);
        }
    }-*/;
}
