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

    public static Boolean notEmpty(String value) {
        return !empty(value);
    }

    public static Boolean notEmpty(Collection<?> value) {
        return value != null && !value.isEmpty();
    }

    public static Boolean notEmpty(Map<?, ?> value) {
        return value != null && !value.isEmpty();
    }
}
