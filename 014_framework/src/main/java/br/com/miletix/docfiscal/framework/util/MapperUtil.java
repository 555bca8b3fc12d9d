package br.com.miletix.docfiscal.framework.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Conversao de objetos para JSON com o mesmo ObjectMapper que le a importacao das configuracoes.
 */
public class MapperUtil {

    private static final MapperUtil INSTANCIA = new MapperUtil();

    private final ObjectMapper mapper = new ObjectMapper();

    private MapperUtil() {
    }

    public static MapperUtil getInstance() {
        return INSTANCIA;
    }

    public String write(Object objeto) {
        try {
            return mapper.writeValueAsString(objeto);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
