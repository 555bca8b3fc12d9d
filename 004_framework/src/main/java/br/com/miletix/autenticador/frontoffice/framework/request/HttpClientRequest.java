package br.com.miletix.autenticador.frontoffice.framework.request;

import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;
import br.com.miletix.autenticador.frontoffice.framework.utils.ProxyInfo;
import br.com.miletix.autenticador.frontoffice.framework.utils.ServicePath;
import br.com.miletix.autenticador.frontoffice.framework.utils.URL;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the settings for one service call and tries each base URL in order until one returns a
 * response.
 */
public class HttpClientRequest {

	private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientTemplate.class);

	private Object params;
	private List<String> urls = new ArrayList<>();
	private Class<?> clazz;
	private ProxyInfo proxyInfo;
	private List<Header> headers;

	/**
	 * Cria uma nova instância do serviço.
	 *
	 * @param clazz classe a ser utilizada no momento de executar o serviço.
	 * @param urls de execução do serviço
	 *
	 * @throws AutenticadorException se a url não estiver preenchida
	 */
	public HttpClientRequest(final Class<?> clazz, final URL... urls) {
		// The check runs on the caller's URLs only, so the system property alone never makes a
		// valid request.
		if (urls == null || urls.length == 0) {
			throw new AutenticadorException("Url não foi informada:");
		}

		this.urls = montarListaUrls(urls);
		this.clazz = clazz;
	}

	/**
	 * Cria uma nova instância do serviço.
	 *
	 * @param clazz classe a ser utilizada no momento de executar o serviço.
	 * @param listaUrls de execução do serviço
	 *
	 * @throws AutenticadorException se a url não estiver preenchida
	 */
	public HttpClientRequest(final Class<?> clazz, final Collection<? extends String> listaUrls) {
		if (listaUrls == null || listaUrls.isEmpty()) {
			throw new AutenticadorException("Url não foi informada:");
		}

		this.urls = montarListaUrls(listaUrls);
		this.clazz = clazz;
	}

	private List<String> montarListaUrls(final URL... urls) {
		final List<String> retorno = new ArrayList<>();

		if (System.getProperty("ADDRESS_PRIMARY_BACKOFFICE") != null) {
			retorno.add(System.getProperty("ADDRESS_PRIMARY_BACKOFFICE").concat("/services"));
		}

		for (final URL url : urls) {
			retorno.add(url.getValue());
		}

		return retorno;
	}

	private List<String> montarListaUrls(final Collection<? extends String> urls) {
		final List<String> retorno = new ArrayList<>();

		if (System.getProperty("ADDRESS_PRIMARY_BACKOFFICE") != null) {
			retorno.add(System.getProperty("ADDRESS_PRIMARY_BACKOFFICE").concat("/services"));
		}

		retorno.addAll(urls);

		return retorno;
	}

	/**
	 * Executa o método informado.
	 *
	 * @param method a ser executado.
	 *
	 * @return instância da resposta do método.
	 *
	 * @throws AutenticadorException quando não consegue comunicar com nenhuma url.
	 */
	public InputStream execute(final ServicePath method) {
		// clazz must be a concrete HttpClientTemplate subclass with an accessible no-arg
		// constructor. Otherwise the cast or the instantiation fails.
		final HttpClientTemplate httpClient = (HttpClientTemplate) newInstance();
		httpClient.setMethodParams(this.getParams());
		httpClient.setProxyInfo(proxyInfo);

		if(headers != null) {
			httpClient.setHeaders(headers);
		}

		// Declared outside the loop so the final error names the last URL tried.
		String addressUrl = "";

		//Executa o serviço até que uma das urls de execução funcione
		for (final String url : urls) {
			// Any failure, including a non-200 status, moves on to the next URL. Only the last
			// failure becomes the thrown error.
			try {
				// The method path is concatenated with no separator added.
				addressUrl = url.concat(method.getValue());
				return httpClient.execute(addressUrl);

			} catch (final Exception e) {
				//Segue tentando conforme a lista de url
				LOGGER.warn("Não foi possível conectar na url: {}", addressUrl + "\n" + e.getMessage());
			}
		}

		throw new AutenticadorException("Erro ao tentar conectar na URL informada - " + addressUrl);

	}

	/**
	 * Reflection failures are rethrown unchecked.
	 */
	private Object newInstance() {
		try {
			return clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			// Relança como Runtime exception
			throw new AutenticadorException(e);
		}
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object urlParams) {
		this.params = urlParams;
	}

	public void setProxyInfo(ProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}
}
