package br.com.miletix.pcf.gwt.core.ui.communication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

/**
 * Model para JSON e de volta, e a resposta de erro do servidor ({@code "error": {code, message, details}}) para
 * PCFException.
 */
public final class ModelJson {

    private ModelJson() {
    }

    public static String toJson(Object valor) {
        return valor == null ? "{}" : json(valor).toString();
    }

    /** Texto JSON para Model (objeto), ListModel (array) ou null (texto vazio). */
    public static Object parse(String texto) {
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        return java(JSONParser.parseStrict(texto));
    }

    /** Resposta de falha: o erro que o Model traz, ou um erro nao esperado com o status. */
    public static PCFException erro(int status, String texto) {
        Object resposta = null;
        try {
            resposta = parse(texto);
        } catch (RuntimeException e) {
            // corpo que nao e JSON (pagina de erro do servidor)
        }
        Model erro = resposta instanceof Model ? ((Model) resposta).getModel("error") : null;
        if (erro == null) {
            return new PCFException(ModelError.ERROR_NOT_EXPECTED, status == 0 ? "Servidor inacessível." : "HTTP " + status);
        }
        ModelError codigo;
        try {
            codigo = ModelError.valueOf(erro.getStr("code"));
        } catch (RuntimeException e) {
            codigo = ModelError.ERROR_NOT_EXPECTED;
        }
        return new PCFException(codigo, erro.getStr("details"));
    }

    private static JSONValue json(Object valor) {
        if (valor == null) {
            return JSONNull.getInstance();
        }
        if (valor instanceof Map) {
            JSONObject objeto = new JSONObject();
            for (Map.Entry<?, ?> item : ((Map<?, ?>) valor).entrySet()) {
                objeto.put(String.valueOf(item.getKey()), json(item.getValue()));
            }
            return objeto;
        }
        if (valor instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) valor) {
                array.set(array.size(), json(item));
            }
            return array;
        }
        if (valor instanceof Boolean) {
            return JSONBoolean.getInstance((Boolean) valor);
        }
        if (valor instanceof Number) {
            return new JSONNumber(((Number) valor).doubleValue());
        }
        if (valor instanceof Date) {
            return new JSONNumber(((Date) valor).getTime());
        }
        return new JSONString(valor.toString());
    }

    private static Object java(JSONValue valor) {
        if (valor == null || valor.isNull() != null) {
            return null;
        }
        JSONObject objeto = valor.isObject();
        if (objeto != null) {
            Model model = new Model();
            for (String chave : objeto.keySet()) {
                model.put(chave, java(objeto.get(chave)));
            }
            return model;
        }
        JSONArray array = valor.isArray();
        if (array != null) {
            List<Object> itens = new ArrayList<Object>();
            boolean objetos = true;
            for (int i = 0; i < array.size(); i++) {
                Object item = java(array.get(i));
                objetos &= item instanceof Model;
                itens.add(item);
            }
            if (!objetos) {
                return itens;
            }
            ListModel lista = new ListModel();
            for (Object item : itens) {
                lista.add((Model) item);
            }
            return lista;
        }
        if (valor.isBoolean() != null) {
            return Boolean.valueOf(valor.isBoolean().booleanValue());
        }
        if (valor.isNumber() != null) {
            return Double.valueOf(valor.isNumber().doubleValue());
        }
        return valor.isString().stringValue();
    }
}
