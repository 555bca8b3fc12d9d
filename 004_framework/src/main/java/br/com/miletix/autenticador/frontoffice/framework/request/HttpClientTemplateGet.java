/*
 * GET request variant: the stored parameter string is appended directly to the URL, headers are
 * ignored, and no entity is supplied. On the https route of the base class, the null entity means
 * a POST with no body.
 */
package br.com.miletix.autenticador.frontoffice.framework.request;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.springframework.http.HttpEntity;

/**
 * Classe filha do HttpClientTemplate responsável por realizar requisições por envio de Query String
 */
public class HttpClientTemplateGet extends HttpClientTemplate {
	
	private String urlParams = "";
	
	@Override
	protected HttpRequestBase createHttpMethod(final String URL) {
		if(urlParams.isEmpty()) {
			HttpGet httpGet = new HttpGet(URL);
			return httpGet;
		}
		return new HttpGet(URL.concat(urlParams));
	}
	
	@Override
	protected void setMethodParams(Object urlParams) {
		// A null argument keeps the previous value, which starts as the empty string.
		if (urlParams != null)
			this.urlParams = String.valueOf(urlParams);
	}

	@Override
	protected void setHeaders(List<Header> headers) {
		
	}

	@Override
	protected HttpEntity<String> getHttpEntity() {
		return null;
	}

}
