/*
 * Calls the WTA server over HTTP to check whether its features are online, to have it process a
 * sales-transaction note or a receipt, and to fetch compatibility data. Each call builds its URL
 * from the WTA ip and port read from ConfiguracaoBs. Requests go through one RestTemplate per
 * instance, created lazily on an Apache HttpClient whose local address is the IP given by
 * configuracao.meuIp(). Failures surface differently: the status check returns false,
 * processarNota returns null or an unsuccessful response, and processarRecibo rethrows.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

import br.com.miletix.docfiscal.domain.compatibilidade.DependencyWta;
import br.com.miletix.docfiscal.domain.compatibilidade.VersoesServicosWta;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.pcf.basic.models.Model;

import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each injection point its own instance, so the lazily built factory and
 * restTemplate below are not shared between users of this bean.
 */
@Component
@Scope("prototype")
public class DocumentoFiscalBS {

	private final String URI_PROCESSAR_NOTA = "/winthor/fiscal/v1/documentosfiscais/nfe/processarnota";
	private final String URI_PROCESSAR_RECIBO = "/winthor/fiscal/v1/documentosfiscais/nfe/processarrecibo";
	private final String URI_FEATURES_INFO = "/winthor/ferramenta/servidor/v1/info/winthor-features/";

	private static final Logger logger = LoggerFactory.getLogger(DocumentoFiscalBS.class);

	@Autowired
	private ConfiguracaoBs configuracao;

	private RestTemplate restTemplate;
	
	HttpComponentsClientHttpRequestFactory factory;

	/**
	 * Built once on first use; both timeouts are 60000 ms, so a silent WTA blocks a call for up to
	 * 60 seconds per connect or read.
	 */
	private HttpComponentsClientHttpRequestFactory getFactory() {
		if (factory == null) {
			factory = new HttpComponentsClientHttpRequestFactory(getHttpClient());
			factory.setReadTimeout(60000);
			factory.setConnectTimeout(60000);
		}
		
		return factory;
	}

	private RestTemplate getRestTemplate() {
		if (restTemplate == null) {
			restTemplate = new RestTemplate(getFactory());
			// Non-2xx responses are passed to RestTemplateResponseErrorHandler instead of
			// RestTemplate's default handler.
			restTemplate.setErrorHandler(new RestTemplateResponseErrorHandler());
		}
		return restTemplate;
	}

	/**
	 * Binds outgoing connections to the address resolved from configuracao.meuIp(); if resolution
	 * fails the error is only logged and the config is built with a null local address.
	 */
	private HttpClient getHttpClient() {
		InetAddress inetAddress = null;
		String host = configuracao.meuIp();
		try {
			inetAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			logger.error("Erro ao obter o ip para requisições rest. " + e);
		}
		RequestConfig config = RequestConfig.custom().setLocalAddress(inetAddress).build();

		CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
		return client;
	}

	/**
	 * Posts the expected feature names and versions to the WTA info endpoint and returns its
	 * online flag. A bad URI, or three failed attempts, ends in the outer catch and yields false.
	 */
	public boolean  isServicoWTAAtivo() {
		URI uri = null;
		boolean retorno =  false; 
		try {
			uri = new URI(getURIFeaturesInfo());
			
			List<FeatureDto> listaFeautres = new ArrayList<>();
			
			// One FeatureDto per VersoesServicosWta constant, so adding a constant adds a feature
			// to the check.
			for (br.com.miletix.docfiscal.domain.compatibilidade.VersoesServicosWta versao : VersoesServicosWta.values()) {
				FeatureDto feature = new FeatureDto();
				feature.setNome(versao.getNome());
				feature.setVersao(versao.getVersao());
				listaFeautres.add(feature);
			}
			
			InfoStateFeatures infoStateFeatures = null;
			// ate tres tentativas de consultar o estado das features no WTA
			for(int i = 0; i < 3 ; i++) {

				try {
					// A null response or a null online flag throws right here and counts as a
					// failed attempt.
					infoStateFeatures  =getRestTemplate().postForObject(uri, listaFeautres,InfoStateFeatures.class);
					logger.debug(String.format("Servidor WTA esta %s ",infoStateFeatures.getOnline() ? "Ativo" : "Inativo"));
					
					// When the server reports offline, each installed bundle whose own flag is
					// false is logged by service name before returning.
					if(!infoStateFeatures.getOnline()) {
						infoStateFeatures.getInstalledFeatures().forEach(pacoteWta -> {
							if(!pacoteWta.getOnline()) {
								
								logger.error(String.format("O Bundle %s esta inativo no karaf ",pacoteWta.getService()));
							}
							
						});
					}

					retorno = infoStateFeatures.getOnline();
					break;
				} catch (Exception e) {
					logger.error("[#{}] Não foi possível comunicar com o serviço do WTA:", i, e.getMessage());
					
					// On the third failure the wrapped exception is caught by the outer catch, so
					// it is logged there and never propagates; attempts follow each other without
					// any delay.
					if(i == 2) {
						throw new Exception("Erro ao avaliar se o serviço do WTA esta ativo.", e);

					}
				}
			}
		} catch (Exception e) {
			logger.error("Erro ao avaliar se o serviço do WTA esta ativo.", e);
		}
		
		return retorno;
	}

	/**
	 * The ip and port are read from configuration on every call, so a changed parameter takes
	 * effect on the next request.
	 */
	private String getURIProcessarNota() {
		Model modelo = configuracao.obterParametroIpPortaWta();
		
		String ipWTA = modelo.getStr("ipmobile");
		String portaWTA = modelo.getStr("portamobile");
		
		return "http://" + ipWTA
								+ ":"
								+ portaWTA +URI_PROCESSAR_NOTA;
	}
	
	private String getURIFeaturesInfo() {
		Model modelo = configuracao.obterParametroIpPortaWta();
		
		String ipWTA = modelo.getStr("ipmobile");
		String portaWTA = modelo.getStr("portamobile");
		
		return "http://" + ipWTA
								+ ":"
								+ portaWTA +URI_FEATURES_INFO;
	}

	private String getURIProcessarRecibo() {
		Model modelo = configuracao.obterParametroIpPortaWta();
		
		String ipWTA = modelo.getStr("ipmobile");
		String portaWTA = modelo.getStr("portamobile");
		
		return "http://" + ipWTA
								+ ":"
								+ portaWTA +URI_PROCESSAR_RECIBO;
	}

	/**
	 * The request always asks for stock write-off and table replication, taking the transaction
	 * and recalcularEstoque from the model. A completed POST means success; an UmbrellaException
	 * yields success false plus its error codes; any other failure returns null.
	 */
	public ProcessarNotaResponse processarNota(Model model) {
		logger.debug("Inicio processamento nota serviço wta.");
			
		ProcessarNotaRequest processarRequest = new ProcessarNotaRequest();
		processarRequest.setBaixaEstoque(true);
		processarRequest.setReplicaTabelas(true);
		processarRequest.setNumeroTransacaoVenda(model.getLong("numTransacao"));
		processarRequest.setRecalcularEstoque(model.getBoo("recalcularEstoque"));
		
		ProcessarNotaResponse resultado = new ProcessarNotaResponse();
		try {
			
			logger.debug("URI utilizada para chamar serviço wta : " + getURIProcessarNota());
			URI uri = new URI(getURIProcessarNota());
			getRestTemplate().postForObject(uri, processarRequest, Void.class);
			logger.debug("Servico do WTa foi chamado");
			resultado.setProcessadoComSucesso(true);
			
		} catch (URISyntaxException e) {
			logger.error("Erro ao realizar parse da url do WTA para consolidar nota.", e);
			return null;
		} catch (UmbrellaException e) {
			resultado.setProcessadoComSucesso(false);
			// Each error is converted with Long.valueOf into the response's HashSet, so repeated
			// codes appear once.
			resultado.getListaErros().addAll((Collection) e.getErros().stream().map(Long::valueOf).collect(Collectors.toList()));
			logger.error("Erro ao processar serviço WTA", e);
		} catch (Exception e) {
			logger.error("Erro ao realizar parse da url do WTA para consolidar nota.", e);
			return null;
		}
		return resultado;
	}

	/**
	 * Same flow as processarNota for a receipt number, but nothing is returned: every failure is
	 * logged and rethrown to the caller.
	 */
	public void processarRecibo(String numeroRecibo) throws Exception {
		logger.debug("Inicio processamento nota serviço wta.");

		ProcessarReciboRequest processarRecibo = new ProcessarReciboRequest();
		processarRecibo.setNumeroRecbio(numeroRecibo);

		try {
			logger.debug("URI utilizada para chamar serviço wta : " + getURIProcessarRecibo());
			URI uri = new URI(getURIProcessarRecibo());
			getRestTemplate().postForObject(uri, processarRecibo, Void.class);
			logger.debug("Servico do WTa foi chamado");
		} catch (URISyntaxException e) {
			logger.error("Erro ao realizar parse da url do WTA para consolidar notas.", e);

			throw e;
		} catch (UmbrellaException e) {

			logger.error("Erro ao processar serviço WTA", e);
			throw e;
		} catch (Exception e) {
			logger.error("Erro ao realizar parse da url do WTA para consolidar nota.", e);
			throw e;
		}
	}

	/**
	 * Sends a GET to the URI the caller supplies and maps the body to DependencyWta; any exception
	 * is not caught here and reaches the caller.
	 */
	public DependencyWta consultarCompatibilidadeWTA( URI uri) {
		
		logger.debug("Inicio consulta serviços de consolidação pré-fat no wta.");
		
		logger.debug("URI utilizada para chamar serviço wta : " + uri);
		// The throwaway instance only supplies DependencyWta's class object, the same as
		// DependencyWta.class.
		DependencyWta dependencyWta = getRestTemplate().getForObject(uri, new DependencyWta().getClass());
		logger.debug("Servico do WTa foi chamado");
		
		return dependencyWta;
	}
}
