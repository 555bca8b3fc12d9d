/*
 * JSON POST variant: the payload is serialized once into a JSON string. That string becomes the
 * body of both the Apache HttpPost and the RestTemplate HttpEntity, and the stored headers are
 * added to both.
 */
package br.com.miletix.autenticador.frontoffice.framework.request;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Classe responsável por realizar uma requisição utilizando JSON no corpo da requisição.
 */
public class HttpClientTemplatePost extends HttpClientTemplate {

	private String requestData;
	private List<Header> headers;
	
	@Override
	protected HttpRequestBase createHttpMethod(final String URL) {
		final HttpPost method = new HttpPost(URL);

		// A null or empty payload yields a POST with no body, no Content-type header and none of
		// the stored headers.
		if(requestData != null && !requestData.isEmpty()) {
			method.setHeader("Content-type", "application/json");

			if(headers != null) {
				// Stored headers are set after Content-type, so one with the same name replaces
				// it.
				headers.forEach(h -> method.setHeader(h));
			}

			method.setEntity(new StringEntity(getRequestData(), "UTF-8"));
		}

		return method;
	}

	@Override
	protected HttpEntity<String> getHttpEntity() {
		// Unlike createHttpMethod, this always sets the JSON content type and the stored headers,
		// even when the body is null.
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);

		if(headers != null) {
			headers.forEach(h -> httpHeaders.add(h.getName(), h.getValue()));
		}

		HttpEntity<String> httpEntity = new HttpEntity<String>(getRequestData(), httpHeaders);

		return httpEntity;
	}
	
	public String getRequestData() {
		return requestData;
	}
	
	public void setRequestData(Object requestData) {
		writeJson(requestData);
	}
	
	private void writeJson(Object requestData) {
		if (requestData != null) {
			try {
				final ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				mapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
				mapper.configure(DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS, true);
				// Null-valued properties are left out of the JSON, e.g. an object with name "a"
				// and code null becomes {"name":"a"}.
				mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
				final String json = mapper.writeValueAsString(requestData);
				this.requestData = json;
			} catch (final Exception e) {
				// When serialization fails, the payload is cleared, so the request goes out
				// without a body.
				this.requestData = null;
			}
		}
	}

	@Override
	protected void setMethodParams(Object object) {
		// A null argument leaves any earlier payload in place.
		if(object != null) writeJson(object);
	}

	@Override
	protected void setHeaders(List<Header> headers) {
		this.headers = headers;
	}

}
