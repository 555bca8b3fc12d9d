package com.welmeren.winthor.framework.commons;

import javax.naming.InitialContext;

import org.apache.commons.lang3.Validate;

/**
 * Classe de manipulação para acesso de Serviço OSGi através de JNDI
 *
 */
public final class JndiOsgiUtils {

	private JndiOsgiUtils() {
		super();
	}

	public static <T> T getInstance(Class<T> clazz) {
		try {
			InitialContext context = new InitialContext();
			String jndiName = getJndiName(clazz);
			return (T) context.lookup(jndiName);

		} catch (Exception ex) {
			throw new RuntimeException(errorMessage(clazz));
		}
	}

	private static String errorMessage(Class<?> clazz) {
		return String.format("O Servico (%s) OSGi não foi encontrado", clazz.getSimpleName());
	}

	/**
	 * Retorna o caminho JNDI required pela classe OSGi
	 */
	public static String getJndiName(Class<?> clazz) {
		Validate.notNull(clazz, "Classe informada inválida");
		return String.format("osgi:service/%s", clazz.getName());
	}
}
