/*
 * Bundles lists of Licenca, LicencaPerfil and LicencaProduto records behind getters and setters
 * with no defaults, so each list is null until set.
 */
package br.com.miletix.autenticador.domain.model.db;

import java.util.List;

public class DadosAutenticadorAntigo {

	private List<Licenca> licenca;
	private List<LicencaPerfil> licencaPerfil;
	/**
	 * The field name starts with an uppercase letter, so the setter assigns it without this.
	 */
	private List<LicencaProduto> LicencaProduto;
	
	public List<Licenca> getLicenca() {
		return licenca;
	}
	public void setLicenca(List<Licenca> licenca) {
		this.licenca = licenca;
	}
	public List<LicencaPerfil> getLicencaPerfil() {
		return licencaPerfil;
	}
	public void setLicencaPerfil(List<LicencaPerfil> licencaPerfil) {
		this.licencaPerfil = licencaPerfil;
	}
	public List<LicencaProduto> getLicencaProduto() {
		return LicencaProduto;
	}
	public void setLicencaProduto(List<LicencaProduto> licencaProduto) {
		LicencaProduto = licencaProduto;
	}
	
}
