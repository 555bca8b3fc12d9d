/*
 * Serializes any object to a JSON string with Jackson's ObjectMapper, logging a warning and
 * returning null when writing fails.
 */
package br.com.miletix.autenticador.framework.util;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonConverter.class);

    public static String toStr(final Object o) {
        try {
            // A fresh mapper per call shares no state between callers.
            ObjectMapper om = new ObjectMapper();
            String json = om.writeValueAsString(o);
            return json;
        } catch (IOException e) {
            LOGGER.warn("Não consegui converter o objeto em string.", e);
            return null;
        }
    }
}
