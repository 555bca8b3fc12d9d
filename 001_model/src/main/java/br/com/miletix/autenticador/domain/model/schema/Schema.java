/*
 * Insertion-ordered map from string keys to nested string-to-object maps.
 */
package br.com.miletix.autenticador.domain.model.schema;

import java.util.LinkedHashMap;
import java.util.Map;

public class Schema extends LinkedHashMap<String, Map<String, Object>> {

	private static final long serialVersionUID = 2354746298182711651L;

}
