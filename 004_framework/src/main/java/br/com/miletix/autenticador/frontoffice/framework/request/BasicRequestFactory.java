package br.com.miletix.autenticador.frontoffice.framework.request;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Creates the RestTemplate of the https path. Its request factory is always an
 * HttpComponentsClientHttpRequestFactory, so the caller can swap in its own HttpClient.
 */
public final class BasicRequestFactory {

	private BasicRequestFactory() {
	}

	public static RestTemplate createTemplate() {
		return new RestTemplate(new HttpComponentsClientHttpRequestFactory());
	}
}
