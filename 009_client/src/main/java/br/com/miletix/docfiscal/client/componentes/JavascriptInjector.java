package br.com.miletix.docfiscal.client.componentes;

import com.google.gwt.core.client.ScriptInjector;

/**
 * Runs a script text in the page's own window (not the GWT frame), so what it defines, such as a jQuery plugin,
 * is seen by the page's libraries.
 */
public final class JavascriptInjector {

	private JavascriptInjector() {
	}

	public static void inject(String javascript) {
		ScriptInjector.fromString(javascript).setWindow(ScriptInjector.TOP_WINDOW).setRemoveTag(false).inject();
	}
}
