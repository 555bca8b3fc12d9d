/*
 * Result of processarNota: a success flag and the set of numeric error codes taken from an
 * UmbrellaException.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.HashSet;
import java.util.Set;

public class ProcessarNotaResponse {
		
	private boolean processadoComSucesso;
	
	private Set<Long> listaErros;

	public boolean isProcessadoComSucesso() {
		return processadoComSucesso;
	}

	public void setProcessadoComSucesso(boolean processadoComSucesso) {
		this.processadoComSucesso = processadoComSucesso;
	}

	/**
	 * Created on first access, so callers can add to it without a null check; being a HashSet, it
	 * keeps each code once.
	 */
	public Set<Long> getListaErros() {
		if(ValidatorUtils.isNull(listaErros)) {
			listaErros = new HashSet<>();
		}
		return listaErros;
	}	
	
}
