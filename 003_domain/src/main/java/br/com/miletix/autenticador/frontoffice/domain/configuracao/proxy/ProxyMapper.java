package br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.Proxy;

import java.sql.ResultSet;

public class ProxyMapper implements Mapper<Proxy> {

    private static final String SERVIDOR = "proxy_servidor";
    private static final String PORTA = "proxy_porta";
    private static final String USUARIO = "proxy_usuario";
    private static final String SENHA = "proxy_senha";

    public static final ProxyMapper criar() {
        return new ProxyMapper();
    }

    /**
     * Builds the proxy from the four proxy_ columns in constructor order: servidor, porta,
     * usuario, senha. A read error is rethrown as an unchecked exception with the original cause.
     */
    @Override
    public Proxy map(ResultSet rs) {
        try {
            return new Proxy(
                    rs.getString(SERVIDOR),
                    rs.getString(PORTA),
                    rs.getString(USUARIO),
                    rs.getString(SENHA));

        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Proxy newInstance() {
        return new Proxy();
    }
}
