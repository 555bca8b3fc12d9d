package br.com.miletix.pcf.gwt.core.ui.communication;

import java.util.Map;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;

/**
 * Chamada a um servico do servidor: post manda o Model como corpo JSON, get manda os valores na query string. A
 * resposta 2xx vai para onSuccess; qualquer outra vira PCFException (o erro do Model de resposta) em onException.
 */
public class Service {

    private String url;

    public Service() {
    }

    public Service(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected void post(Model params, CommHandler handler) {
        enviar(RequestBuilder.POST, url, ModelJson.toJson(params), handler);
    }

    protected void get(Model params, CommHandler handler) {
        StringBuilder endereco = new StringBuilder(url);
        if (params != null) {
            String separador = url.contains("?") ? "&" : "?";
            for (Map.Entry<String, Object> item : params.entrySet()) {
                endereco.append(separador).append(URL.encodeQueryString(item.getKey())).append('=')
                        .append(URL.encodeQueryString(item.getValue() == null ? "" : String.valueOf(item.getValue())));
                separador = "&";
            }
        }
        enviar(RequestBuilder.GET, endereco.toString(), null, handler);
    }

    private void enviar(RequestBuilder.Method metodo, String endereco, String corpo, final CommHandler handler) {
        RequestBuilder builder = new RequestBuilder(metodo, endereco);
        builder.setHeader("Accept", "application/json");
        if (corpo != null) {
            builder.setHeader("Content-Type", "application/json; charset=UTF-8");
        }
        try {
            builder.sendRequest(corpo, new RequestCallback() {

                @Override
                public void onResponseReceived(Request request, Response response) {
                    int status = response.getStatusCode();
                    if (status >= 200 && status < 300) {
                        Object resultado;
                        try {
                            resultado = ModelJson.parse(response.getText());
                        } catch (RuntimeException e) {
                            handler.onException(new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage()));
                            return;
                        }
                        handler.onSuccess(new CommEvent(resultado));
                    } else {
                        handler.onException(ModelJson.erro(status, response.getText()));
                    }
                }

                @Override
                public void onError(Request request, Throwable exception) {
                    handler.onException(new PCFException(ModelError.ERROR_NOT_EXPECTED, exception.getMessage()));
                }
            });
        } catch (RequestException e) {
            handler.onException(new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage()));
        }
    }
}
