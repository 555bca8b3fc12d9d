/*
 * Looks up a client's partner data in two steps. First it reads an XML access descriptor from a
 * configured URI with JAXB. Then it sends an authenticated GET to the descriptor's first link,
 * built from the client code, and tries the second link if that gives nothing. The last loaded
 * descriptor is cached in a field that both public methods write.
 */
package br.com.miletix.repopc.docfiscal.validator.service;

import br.com.miletix.repopc.docfiscal.validator.entidade.Acesso;
import br.com.miletix.repopc.docfiscal.validator.entidade.Cliente;
import br.com.miletix.repopc.docfiscal.validator.entidade.ParceirosCliente;
import br.com.miletix.repopc.docfiscal.validator.exception.FalhaSyncParceirosPCException;
import br.com.miletix.repopc.toolkit.security.SecurityUtils;

import java.net.URI;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class IntegracaoService {
	
	/**
	 * Location of the XML access descriptor that supplies the partner endpoint links; it is read
	 * again on each obterAcesso call.
	 */
	@Value("http://servicos.example/redirect/acessoParceiros.xml")
    private URI url_acesso;
	
	private RestTemplate rest = new RestTemplate();
	
	private static final Logger logger = LoggerFactory.getLogger(IntegracaoService.class);
	
	/**
	 * Stays null after a failed load, so getAcesso retries on its next call; obterDadosParceiros
	 * overwrites it every time.
	 */
	private Acesso acesso; 

    /**
     * Any failure, whether network, parsing or the cast, is logged and returned as null rather
     * than thrown.
     */
    private Acesso obterAcesso() {
    	try {
	    	Unmarshaller unmarshaller = JAXBContext.newInstance(Acesso.class).createUnmarshaller();
	        return (Acesso) unmarshaller.unmarshal(url_acesso.toURL());
    	}catch(Exception e) {
    		logger.error("Ocorreu um erro ao obter dados de acesso ao Backoffice!", e);
    		return null;
    	}
    }
	
    public Acesso getAcesso() {
    	if(this.acesso == null) {
    		this.acesso = obterAcesso();
    	}
        return this.acesso;
    }
    
    /**
     * Unlike getAcesso, this always reloads the descriptor instead of reusing the cached one.
     */
    public Cliente obterDadosParceiros(String codcli) throws FalhaSyncParceirosPCException {
    	Acesso acesso = obterAcesso();
    	this.acesso = acesso;
    	if(acesso != null) {
    		Cliente cliente = buscarDadosPC(codcli, acesso.getLink());
    		
    		// A null from the first link can mean either an error or an empty data payload; both
    		// cases fall through to link2.
    		if(cliente == null)
    			cliente = buscarDadosPC(codcli, acesso.getLink2());
    		
    		if(cliente == null)
    			throw new FalhaSyncParceirosPCException();
    			
    		return cliente; 
    	}
    	throw new FalhaSyncParceirosPCException();
    }
    
    private Cliente buscarDadosPC(String codcli, String urlBase) {
    	String url = null;
    	try {
    		// The link is a format pattern: for a pattern ending in %s and codcli 123, the URL
    		// ends in 123.
    		url = String.format(urlBase, codcli);
	    	String base64Creds = SecurityUtils.gerarHashMD5ComSalt(codcli);
			MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
			headers.add("Authorization", "Token " + base64Creds);
			headers.add("Content-Type", "application/json");
			HttpEntity<ParceirosCliente> request = new HttpEntity<>(headers);
			ResponseEntity<ParceirosCliente> res = this.rest.exchange(url, HttpMethod.GET, request, ParceirosCliente.class, new Object[0]);
    		// A null response body throws here, and the catch below turns that into a null result.
    		return res.getBody().getData();
    	}catch(Exception ex){
    		// The URL is still null when the failure happened during String.format itself.
    		logger.error("Url utilizada: {}", url);
    		logger.error("Ocorreu um erro ao obter parceiros da Empresa Exemplo", ex);
    		return null;
    	}
    }
    
}
