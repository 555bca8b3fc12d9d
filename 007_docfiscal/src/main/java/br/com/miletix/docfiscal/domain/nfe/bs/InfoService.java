package br.com.miletix.docfiscal.domain.nfe.bs;

/**
 * Estado de um pacote instalado no WTA, na resposta da consulta de features.
 */
public class InfoService {

	private String service;
	private Boolean online;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}
}
