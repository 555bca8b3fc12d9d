/*
 * Declares an empty profile-definition type with a nested Mapper whose newInstance and map both
 * return null for any input.
 */
package br.com.miletix.autenticador.domain.model;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

public class DefinicaoPerfil  {

	public static class DefinicaoPerfilMapper implements Mapper<DefinicaoPerfil> {

		@Override
		public DefinicaoPerfil newInstance() {
			return null;
		}

		@Override
		public DefinicaoPerfil map(ResultSet rs) {
			return null;
		}

	}
}
