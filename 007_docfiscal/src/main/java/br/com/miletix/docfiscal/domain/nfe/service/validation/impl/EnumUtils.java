/*
 * Enum helpers for the validators: one checks that a constant name exists, the other finds a
 * HasCodigo constant by its number.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import org.slf4j.LoggerFactory;

public class EnumUtils {

    public static <T extends Enum<T>> boolean isDefined(Class<T> e, String value) {
        try {
            // Enum.valueOf throws for an unknown name and for null, so both cases give false.
            return Enum.valueOf(e, value) != null;
        } catch (RuntimeException ex){
            return false;
        }
    }

    /**
     * Scans in order and returns the first constant whose code matches, or null when none does.
     */
    public static <T extends HasCodigo> T getFromCodigo(T[] e, int codigo) {
        try {
            for (T t: e) {
                if (t.getCodigo() == codigo) return t;
            }
        } catch (Exception ex) {
            LoggerFactory.getLogger(EnumUtils.class).debug("erro ao tentar buscar a partir do c\u00f3digo", ex);
        }
        return null;
    }
}
