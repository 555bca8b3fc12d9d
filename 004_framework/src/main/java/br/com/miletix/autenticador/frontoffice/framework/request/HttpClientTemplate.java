/*
 * Sends an HTTP request to one URL and returns the response body as a stream, trying several
 * routes until one yields status 200. HttpClientRequest creates a concrete subclass reflectively
 * and calls setMethodParams, setProxyInfo and, when headers exist, setHeaders before execute.
 * These setter calls are needed because the subclass builds the request from that state in
 * createHttpMethod and getHttpEntity. Routes are tried in order: a direct connection, then the
 * system's default proxy, then the proxy held in proxyInfo. When all of them fail, an
 * AutenticadorException with a diagnostic message is thrown.
 */
package br.com.miletix.autenticador.frontoffice.framework.request;

import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;
import br.com.miletix.autenticador.frontoffice.framework.utils.ProxyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public abstract class HttpClientTemplate {
	
	protected static final Logger LOGGER = LoggerFactory.getLogger(HttpClientTemplate.class);
	private ProxyInfo proxyInfo;
	
	/**
	 * Any exception from the direct attempt, including a non-200 status, moves on to the proxy
	 * attempts. For example, a 404 from the direct call is retried through the system proxy, then
	 * through proxyInfo if set, and then ends in the final exception.
	 */
	public InputStream execute(final String URL) {
		
		CloseableHttpClient httpClient = HttpClients.custom().build();
		
		try {
			LOGGER.debug("Enviada uma requisição sem proxy para o endereço [{}]", URL);
			
			// This is a substring test, so any URL containing "https" anywhere takes this branch
			// first.
			if(URL.contains("https")) {
				try {
					
					SSLContext sslContext = null;
					
					try {
						sslContext = SSLContexts.createDefault();
					} catch (Exception e) {
					}
					
					SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);
					
					HttpClient httpCustomClient = HttpClientBuilder.create()
							.setSSLSocketFactory(csf)
							.build();

					// The POST goes through RestTemplate with the subclass's HttpEntity, using a
					// client built on the default SSL context.
					RestTemplate restTemplate = BasicRequestFactory.createTemplate();
					((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setHttpClient(httpCustomClient);
					
					ResponseEntity<Resource> responseEntity = restTemplate.exchange(URL, HttpMethod.POST, getHttpEntity(), Resource.class);
					
					if(responseEntity.getStatusCode() == HttpStatus.OK) {
						return responseEntity.getBody() != null ? responseEntity.getBody().getInputStream() : null;
					}

					// A non-200 status is caught just below like any other error, and control then
					// falls through to the plain client call.
					throw new AutenticadorException("Erro [" + responseEntity.getStatusCode() + "] ao serviço [" + URL + "]");

				} catch (Exception e) {
					LOGGER.error("Erro ao obter RestTemplate", e);
				}
			}
			
			// This plain call uses the unconfigured client and runs for both http and https URLs.
			return httpExecute(httpClient, URL);
			
		} catch(Exception e) {
			 // Tenta resolver problemas de conexão.
			
			LOGGER.warn("A requisição sem proxy não teve sucesso.", e);
			
			try {
				LOGGER.debug("Nova tentativa de requisição com proxy informado na configuração do computador.");
				// The route planner picks a proxy for each request from the JVM's default
				// ProxySelector.
				SystemDefaultRoutePlanner routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
				httpClient = HttpClients.custom().setRoutePlanner(routePlanner).build();
				return httpExecute(httpClient, URL);
			} catch (final Exception e2) {
				LOGGER.warn("A requisição com proxy informado na configuração do computador não teve sucesso.", e2);
			
				// This last route is tried only when a ProxyInfo was set; otherwise control goes
				// straight to the final exception.
				if(proxyInfo != null) {
					try {
						LOGGER.debug("Nova tentativa de requisição com os dados do proxy obtido na NFE [{}].", proxyInfo);
						
						HttpClientBuilder custom = HttpClients.custom();
						
						HttpHost host = new HttpHost(proxyInfo.getHostname(), proxyInfo.getPort());
						
						custom.setProxy(host);
						
						// Credentials are attached only when both username and password are
						// non-null; otherwise the proxy is used without authentication.
						if(proxyInfo.getUsername() != null && proxyInfo.getPassword() != null) {
							 UsernamePasswordCredentials c = new UsernamePasswordCredentials(proxyInfo.getUsername(), proxyInfo.getPassword());
		                     BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		                     
		                     // These credentials are offered only to the proxy host.
		                     credentialsProvider.setCredentials(new AuthScope(host), c);
		                     
							 custom.setDefaultCredentialsProvider(credentialsProvider);
						}
						
						httpClient = custom.build();
						return httpExecute(httpClient, URL);
						
					} catch (final Exception e3) {
						LOGGER.warn("A requisição com os dados do proxy obtido na NFE não teve sucesso.", e3);
					}
				}
				
				// The message is built only after every route has failed.
				final StringBuffer buffer = new StringBuffer();
				buffer.append("***********************************************************************");
				buffer.append("\n");
				buffer.append("Após várias tentantiva, não foi possível comunicar com serviço: ");
				buffer.append("[").append("http://uol.com.br").append("].");
				buffer.append("\n");
				buffer.append("Segue alguns possíveis problemas que estam impedindo a comunicação: ");
				buffer.append("\n");
				buffer.append("1) O computador não tem acesso a internet; ");
				buffer.append("\n");
				buffer.append("2) O endereço de destino está sendo bloqueado por firewall ou proxy; ");
				buffer.append("\n");
				buffer.append("3) O servidor que hospeda o serviço não esta disponível.");
				buffer.append("\n");
				buffer.append("4) Não foi possível obter os dados do proxy na NFE.");
				buffer.append("\n");
				buffer.append("***********************************************************************");

				throw new AutenticadorException(buffer.toString());
			}
		}
	}
	
	/**
	 * On 200 the caller gets the live content stream and becomes responsible for reading and
	 * closing it. On any other status the response is closed before the exception is thrown.
	 */
	private InputStream httpExecute(CloseableHttpClient client, final String URL) throws IllegalStateException, IOException {
		HttpRequestBase method = createHttpMethod(URL);
		CloseableHttpResponse response = client.execute(method);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.OK.value()) {
			return response.getEntity().getContent();
		}

		response.close();
		throw new AutenticadorException("Erro [" + response.getStatusLine().getStatusCode() + "] ao serviço [" + URL + "]");
	}
	
	/**
	 * Builds the Apache request for a full URL; the subclass adds any query string, body or
	 * headers.
	 */
	protected abstract HttpRequestBase createHttpMethod(final String URL);
	
	/**
	 * Receives the request payload from HttpClientRequest.getParams, called before execute.
	 */
	protected abstract void setMethodParams(Object params);
	
	public void setProxyInfo(ProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
	}
	
	protected abstract void setHeaders(List<Header> headers);

	/**
	 * Supplies the body and headers for the RestTemplate POST on the https route.
	 */
	protected abstract HttpEntity<String> getHttpEntity();
	
}
