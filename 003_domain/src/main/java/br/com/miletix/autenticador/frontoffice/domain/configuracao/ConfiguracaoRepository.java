/*
 * Contract for checking application availability, fetching and refreshing remote proxy and
 * database settings, and storing and looking up configuration entries by key.
 */
package br.com.miletix.autenticador.frontoffice.domain.configuracao;

import br.com.miletix.autenticador.frontoffice.shared.model.Configuracao;

public interface ConfiguracaoRepository {

    void setAplicacaoDisponivel(boolean aplicacaoDisponivel);

    boolean isAplicacaoDisponivel();

    void configurar();

    void atualizarConfiguracao();

    boolean inserir(Configuracao configuracao);

    boolean alterar(Configuracao configuracao);

    Configuracao buscar(String key);
}
