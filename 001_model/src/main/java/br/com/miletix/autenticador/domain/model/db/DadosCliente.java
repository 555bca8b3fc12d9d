/*
 * Bundles per-client lists of AutLicenca, AutCnpj, AutPerfil, AutUsuario and AutHash records. No
 * list is initialized, so each getter returns null until its setter runs.
 */
package br.com.miletix.autenticador.domain.model.db;

import java.util.List;

public class DadosCliente {

	private List<AutLicenca> autLicenca;
	private List<AutCnpj> autCnpj;
	private List<AutPerfil> autPerfil;
	private List<AutUsuario> autUsuario;
	private List<AutHash> autHash;

	public List<AutLicenca> getAutLicenca() {
		return autLicenca;
	}

	public void setAutLicenca(List<AutLicenca> autLicenca) {
		this.autLicenca = autLicenca;
	}

	public List<AutCnpj> getAutCnpj() {
		return autCnpj;
	}

	public void setAutCnpj(List<AutCnpj> autCnpj) {
		this.autCnpj = autCnpj;
	}

	public List<AutUsuario> getAutUsuario() {
		return autUsuario;
	}

	public void setAutUsuario(List<AutUsuario> autUsuario) {
		this.autUsuario = autUsuario;
	}

	public List<AutPerfil> getAutPerfil() {
		return autPerfil;
	}

	public void setAutPerfil(List<AutPerfil> autPerfil) {
		this.autPerfil = autPerfil;
	}

	public List<AutHash> getAutHash() {
		return autHash;
	}

	public void setAutHash(List<AutHash> autHash) {
		this.autHash = autHash;
	}

	@Override
	public String toString() {
		// Concatenating each list calls the toString of every element, and an unset list prints as
		// "null".
		return "DadosCliente [autLicenca=" + autLicenca + ", autCnpj=" + autCnpj + ", autPerfil=" + autPerfil
				+ ", autUsuario=" + autUsuario + ", autHash=" + autHash + "]";
	}

}
