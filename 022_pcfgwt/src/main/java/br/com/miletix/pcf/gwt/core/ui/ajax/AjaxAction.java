package br.com.miletix.pcf.gwt.core.ui.ajax;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.ModelJson;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;

/**
 * Envio multipart (upload de arquivo) a um servico: {@code new AjaxAction("configuracao/uploadcertificado")} posta
 * em {@code <pagina>services/configuracao/uploadcertificado}. A resposta JSON vai para success como Model.
 */
public class AjaxAction {

    private final String url;

    public AjaxAction(String servico) {
        this.url = GWT.getHostPageBaseURL() + "services/" + servico;
    }

    public void exec(FormData data, AjaxActionHandler handler) {
        enviar(url, data.getData(), handler);
    }

    private native void enviar(String url, JavaScriptObject data, AjaxActionHandler handler) /*-{
        var self = this;
        var xhr = new $wnd.XMLHttpRequest();
        xhr.open('POST', url, true);
        xhr.setRequestHeader('Accept', 'application/json');
        xhr.onreadystatechange = $entry(function() {
            if (xhr.readyState == 4) {
                self.@br.com.miletix.pcf.gwt.core.ui.ajax.AjaxAction::responder(ILjava/lang/String;Lbr/com/miletix/pcf/gwt/core/ui/ajax/AjaxActionHandler;)(xhr.status, xhr.responseText, handler);
            }
        });
        xhr.send(data);
    }-*/;

    private void responder(int status, String texto, AjaxActionHandler handler) {
        if (status >= 200 && status < 300) {
            Object resultado;
            try {
                resultado = ModelJson.parse(texto);
            } catch (RuntimeException e) {
                handler.error(e);
                return;
            }
            handler.success(resultado instanceof Model ? (Model) resultado : new Model());
        } else {
            handler.error(ModelJson.erro(status, texto));
        }
    }
}
