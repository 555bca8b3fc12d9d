package br.com.miletix.docfiscal.domain.compatibilidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta do WTA sobre um serviço: satisfied (instalado na versão pedida) e online (iniciado).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DependencyWta {

	private boolean satisfied;
	private boolean online;

	public boolean isSatisfied() {
		return satisfied;
	}

	public void setSatisfied(boolean satisfied) {
		this.satisfied = satisfied;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
