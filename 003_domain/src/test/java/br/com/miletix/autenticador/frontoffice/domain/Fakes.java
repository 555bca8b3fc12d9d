package br.com.miletix.autenticador.frontoffice.domain;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Function;

/**
 * Test doubles of the repositories: each named method answers through its function, every other
 * method returns null, false or 0.
 */
public final class Fakes {

    private Fakes() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> tipo, Map<String, Function<Object[], Object>> respostas) {
        return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (proxy, metodo, args) -> {
            Function<Object[], Object> resposta = respostas.get(metodo.getName());
            if (resposta != null) {
                return resposta.apply(args);
            }
            Class<?> retorno = metodo.getReturnType();
            if (retorno == boolean.class) {
                return false;
            }
            if (retorno.isPrimitive() && retorno != void.class) {
                return 0;
            }
            return null;
        });
    }
}
