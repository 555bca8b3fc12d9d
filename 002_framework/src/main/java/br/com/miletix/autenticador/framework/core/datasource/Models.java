/*
 * Creates a new, empty, mutable HashMap on every call, used for row models.
 */
package br.com.miletix.autenticador.framework.core.datasource;

import java.util.HashMap;
import java.util.Map;

public final class Models {
    public static Map<String, Object> newModel() {
        return new HashMap<>();
    }
}
