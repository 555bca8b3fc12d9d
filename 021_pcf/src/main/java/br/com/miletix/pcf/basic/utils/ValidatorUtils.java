package br.com.miletix.pcf.basic.utils;

import java.util.Collection;
import java.util.Map;

public final class ValidatorUtils {

    private ValidatorUtils() {
    }

    public static Boolean isNull(Object value) {
        return value == null;
    }

    public static Boolean notNull(Object value) {
        return value != null;
    }

    /** Nulo, vazio ou so com espacos. */
    public static Boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Texto com algo alem de espacos, colecao, mapa ou array com elementos, ou outro objeto nao nulo. */
    public static Boolean notEmpty(Object value) {
        if (value instanceof String) {
            return !empty((String) value);
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length > 0;
        }
        return value != null;
    }
}
