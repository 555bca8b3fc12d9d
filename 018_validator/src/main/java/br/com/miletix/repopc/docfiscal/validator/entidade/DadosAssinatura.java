/*
 * Holds a partner id, a record id and a signature, and derives a salted MD5 hash from them by
 * concatenating the three and handing the text to SecurityUtils.
 */
package br.com.miletix.repopc.docfiscal.validator.entidade;

import br.com.miletix.repopc.toolkit.security.SecurityUtils;

public class DadosAssinatura {

	private String idParceiro;
	private int uIdRegistro;
	private String assinatura;

	public String getIdParceiro() {
		return idParceiro;
	}
	
	public void setIdParceiro(String idParceiro) {
		this.idParceiro = idParceiro;
	}
	
	public int getuIdRegistro() {
		return uIdRegistro;
	}

	public void setuIdRegistro(int uIdRegistro) {
		this.uIdRegistro = uIdRegistro;
	}

	public String getAssinatura() {
		return assinatura;
	}

	/**
	 * Gera o hash do objeto utilizando <code>md5</code> e um <code>salt</code>.
	 * 
	 * @return hash
	 */
	public String gerarHash() {
		// Plain concatenation in field order, for example idParceiro "P1", uIdRegistro 7 and
		// assinatura "abc" give "P17abc"; a null String field contributes the text "null".
		String entrada = idParceiro + uIdRegistro + assinatura;
		return SecurityUtils.gerarHashMD5ComSalt(entrada);
	}

	public void setAssinatura(String assinatura) {
		this.assinatura = assinatura;
	}

	@Override
	public String toString() {
		return "DadosAssinatura [idParceiro=" + idParceiro + ", uIdRegistro=" + uIdRegistro + ", assinatura=" + assinatura + "]";
	}
}
