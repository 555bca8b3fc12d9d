/*
 * Contract to read, save and remove the stored proxy configuration.
 */
package br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy;

import br.com.miletix.autenticador.frontoffice.shared.model.Proxy;

public interface ProxyRepository {

    Proxy obter();

    boolean salvar(Proxy proxy);

    boolean excluir();
}
