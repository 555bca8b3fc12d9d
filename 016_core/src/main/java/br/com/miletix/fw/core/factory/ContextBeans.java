/*
 * Caches one instance per class in a static map keyed by canonical class name. getBean returns the
 * cached object, or builds one with the no-argument constructor and stores it. setBean registers
 * or replaces an instance under its own class name.
 */
package br.com.miletix.fw.core.factory;

import br.com.miletix.fw.core.jdbc.Dao;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextBeans {
	private static final Logger logger = LoggerFactory.getLogger(Dao.class);
	private static final Map<String, Object> MAP = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static <T> T getBean(Class<?> clazz) {
		T o = null;
		if (clazz != null) {
			o = (T) MAP.get(clazz.getCanonicalName());
			// A null class yields null; a failed instantiation is logged and rethrown as a
			// RuntimeException.
			if (o == null) {
				try {
					o = (T) clazz.newInstance();
					MAP.put(clazz.getCanonicalName(), o);
				} catch (Exception e) {
					logger.error("Erro ao instanciar Dao!", e);
					throw new RuntimeException(e);
				}
			}
		}
		return o;
	}

	public static void setBean(Object object) {
		MAP.put(object.getClass().getCanonicalName(), object);
	}
}
