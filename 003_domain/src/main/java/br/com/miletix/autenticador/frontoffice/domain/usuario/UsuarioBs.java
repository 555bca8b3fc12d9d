/*
 * Looks up a user by registration number. It switches the routing datasource to the production
 * database type, then runs a named SQL file with the number as its parameter and maps the result
 * through UsuarioMapper.
 */
package br.com.miletix.autenticador.frontoffice.domain.usuario;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.shared.model.Usuario;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class UsuarioBs extends BusinessService implements UsuarioRepository {

	@Override
	public Usuario consultaPorMatricula(final int matricula) {
		// A consulta de usuário é feita sempre na base de produção
		DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);
		// The key "matricula" is the parameter name the SQL file refers to.
		Map<String, Object> params = Collections.singletonMap("matricula", matricula);		
		// Runs after the router switch, so the query uses the production database type set above.
		return query("consultar-usuario-por-matricula.sql", params, UsuarioMapper.criar());
	}

}
