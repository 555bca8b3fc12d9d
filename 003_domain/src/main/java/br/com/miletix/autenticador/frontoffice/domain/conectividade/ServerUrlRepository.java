/*
 * Contract for the stored service URL list: refresh from a customer, list, look up, delete one or
 * all, and a default address collection.
 */
package br.com.miletix.autenticador.frontoffice.domain.conectividade;

import br.com.miletix.autenticador.domain.model.Cliente;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ServerUrlRepository {

    public void atualizarUrlService(Cliente cliente);

    Collection<? extends String> getUrlDefault();

    List<Map<String, Object>> listar();

    Map<String, Object> consultar(String url);

    void excluir(String url);

    void limpar();
}
