/*
 * Contract to find a branch by its code or to obtain the default branch.
 */
package br.com.miletix.autenticador.frontoffice.domain.filial;

import br.com.miletix.autenticador.frontoffice.shared.model.Filial;

public interface FilialRepository {

    Filial consultaPorCodigo(final String codigo);

    Filial buscarFilialDefault();
}
