/*
 * Holds the parameters of one addressed-NF-e query and runs it: executar passes this object to
 * ConsultarNfesDestinadasService.consultar. Values are read from numbered protocol elements,
 * except that ambAutomatica and ufAutomatica, when set, replace elements 6 and 8. Prototype scope
 * gives each lookup a new instance, so values set through the setters stay with that run.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ConsultarNfesDestinadasInfo extends ServiceInfo {

	@Autowired
	private ConsultarNfesDestinadasService service;

	/**
	 * These setter-filled fields take precedence over protocol elements when not null.
	 */
	private TUf ufAutomatica;
	
	private String ambAutomatica;
	
	private String cnpjAutomatica;
	
	public String getAmbAutomatica() {
		return ambAutomatica;
	}
	
	public void setAmbAutomatica(String ambAutomatica) {
		this.ambAutomatica = ambAutomatica;
	}
	
	public TUf getUfAutomatica() {
		return ufAutomatica;
	}
	
	public void setUfAutomatica(TUf ufAutomatica) {
		this.ufAutomatica = ufAutomatica;
	}
	
	public String getCnpjAutomatica() {
		return cnpjAutomatica;
	}
	
	public void setCnpjAutomatica(String cnpjAutomatica) {
		this.cnpjAutomatica = cnpjAutomatica;
	}
	
	@Override
	public String executar() {
		return service.consultar(this);
	}

	public DocfiscalEnums.TipoAmbiente getAmbiente() {
		// With ambAutomatica null, element 6 is looked up; a sigla with no matching TipoAmbiente
		// throws RuntimeException.
		DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(ValidatorUtils.notNull(getAmbAutomatica())?getAmbAutomatica():getElementOfProtocol(6));

		if (tipoAmbiente == null)
			throw new RuntimeException("Tipo do ambiente não foi encontrado.");

		return tipoAmbiente;
	}
	
	public String getCnpjEmitente() {
		return getElementOfProtocol(7);
	}
	
	public TUf getUfEmitente() {
		// A set ufAutomatica wins; otherwise element 8 is converted through TUf.fromValue.
		return ValidatorUtils.notNull(getUfAutomatica())?getUfAutomatica():TUf.fromValue(getElementOfProtocol(8));
	}
	
	public String getIndicadorNfeConsultada() {
		return getElementOfProtocol(10);
	}
	
	public String getIndicadorDeEmissor() {
		return getElementOfProtocol(11);
	}
	
	public String utilizaNSU() {
		return getElementOfProtocol(14);
	}

	public DocfiscalEnums.TipoServico getServico() {
		return DocfiscalEnums.TipoServico.NFE;
	}
}
