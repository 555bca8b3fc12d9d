/*
 * Holds the parameters of a socket-driven download. Each getter reads one positional element of
 * the inherited protocol, and executar passes the whole object to DownloadNfeServiceSocket and
 * returns its reply string. Prototype scope gives each injection or lookup its own instance, so
 * protocol data is not shared between requests.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DownloadNfeInfo extends ServiceInfo {
	
	@Autowired
	private DownloadNfeServiceSocket service;
	
	@Override
	public String executar() {
		return service.download(this);
	}
	
    public DocfiscalEnums.TipoAmbiente getAmbiente() {
		// Element 6 is an environment abbreviation. An unknown abbreviation yields null, which is
		// rejected here, so callers never receive a null environment.
		DocfiscalEnums.TipoAmbiente ambiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(getElementOfProtocol(6));
		if(ambiente == null) {
			throw new RuntimeException("Tipo do ambiente não foi encontrado.");
		}
		return ambiente;
	}

    public String getCnpjEmitente() {
		return getElementOfProtocol(7);
	}
    
    public TUf getUfEmitente() {
		return TUf.fromValue(getElementOfProtocol(8));
	}

    public String getIdRemessa() {
		return getElementOfProtocol(10);
	}
	
    public DocfiscalEnums.TipoServico getServico() {
		return DocfiscalEnums.TipoServico.NFE;
	}

	

}
