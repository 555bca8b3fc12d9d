package br.com.miletix.pcf.basic.models;

import java.util.LinkedHashMap;

/** Nome de origem para nome de destino, usado por Model.copy(Model, String, ModelFieldMap). */
public class ModelFieldMap extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

}
