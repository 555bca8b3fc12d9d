package br.com.miletix.docfiscal.framework.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copia em memoria dos parametros de configuracao do docfiscal (chave e valor em texto),
 * compartilhada pela aplicacao e recarregada a cada alteracao gravada.
 */
public class ParameterHelper {

    private static final ParameterHelper INSTANCIA = new ParameterHelper();

    private final Map<String, String> parametros = new ConcurrentHashMap<>();

    private ParameterHelper() {
    }

    public static ParameterHelper get() {
        return INSTANCIA;
    }

    /**
     * Acrescenta ou substitui cada entrada do modelo; um valor nulo remove a chave.
     */
    public void addModel(Map<String, ?> model) {
        for (Map.Entry<String, ?> entrada : model.entrySet()) {
            addItem(entrada.getKey(), entrada.getValue() == null ? null : entrada.getValue().toString());
        }
    }

    public void addItem(String chave, String valor) {
        if (valor == null) {
            parametros.remove(chave);
        } else {
            parametros.put(chave, valor);
        }
    }

    public String getValue(String chave) {
        return parametros.get(chave);
    }

}
