/*
 * Mappers extending this return null from newInstance, so query failures look like an empty
 * result.
 */
package br.com.miletix.autenticador.framework.core.datasource;

public abstract class TypeMapper<T> implements Mapper<T>{

	@Override
	public T newInstance() {
		return null;
	}

}
