/*
 * Body posted by processarRecibo, carrying only the receipt number as text.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public class ProcessarReciboRequest {
	
	private String numeroRecbio;

	public String getNumeroRecbio() {
		return numeroRecbio;
	}

	public void setNumeroRecbio(String numeroRecbio) {
		this.numeroRecbio = numeroRecbio;
	}
	
}
