/*
 * Declares the user lookup by registration number that UsuarioBs implements.
 */
package br.com.miletix.autenticador.frontoffice.domain.usuario;

import br.com.miletix.autenticador.frontoffice.shared.model.Usuario;

public interface UsuarioRepository {

	public Usuario consultaPorMatricula(int matricula);
	
}
