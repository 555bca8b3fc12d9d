package br.com.miletix.autenticador.framework.util;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.core.freemarker.FreemarkerTemplate;

import java.util.Map;

/**
 * Renders a FreeMarker SQL template found next to a class, the same way as pcf's
 * {@link FreemarkerTemplate}, which does the work.
 */
public final class SqlTemplateUtils {

	private SqlTemplateUtils() {
	}

	/**
	 * "name.sql" is looked up in the package of clazz. The model's entries are the template's
	 * variables; a null model renders the template without variables.
	 */
	public static String parseFile(Class<?> clazz, String fileName, Map<String, Object> model) {
		Model templateModel = null;
		if (model instanceof Model) {
			templateModel = (Model) model;
		} else if (model != null) {
			templateModel = new Model();
			templateModel.putAll(model);
		}
		return FreemarkerTemplate.parseFile(clazz, fileName, templateModel);
	}
}
