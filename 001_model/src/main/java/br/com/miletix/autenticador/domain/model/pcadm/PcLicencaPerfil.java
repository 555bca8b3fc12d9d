package br.com.miletix.autenticador.domain.model.pcadm;

public class PcLicencaPerfil {
	
	
	private int codCli;
	private int codPerfil;
	private String descricao;
	
	/**
	 * Leaves codCli and codPerfil at 0 and descricao null.
	 */
	public PcLicencaPerfil(){
		
	}
	
	/**
	 * The this() call adds nothing beyond the field defaults. codCli stays 0 and must be set
	 * separately.
	 */
	public PcLicencaPerfil(int codPerfil, String descricao) {
		this();
		this.codPerfil = codPerfil;
		this.descricao = descricao;

	}
	
	/**
	 * @return the codCli
	 */
	public int getCodCli() {
		return codCli;
	}
	/**
	 * @param codCli the codCli to set
	 */
	public void setCodCli(int codCli) {
		this.codCli = codCli;
	}

	/**
	 * @return the codPerfil
	 */
	public int getCodPerfil() {
		return codPerfil;
	}
	/**
	 * @param codPerfil the codPerfil to set
	 */
	public void setCodPerfil(int codPerfil) {
		this.codPerfil = codPerfil;
	}
	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}
	/**
	 * @param descricao the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Prints only codPerfil and descricao, under the label "LicencaPerfil".
	 */
	@Override
	public String toString() {
		return "LicencaPerfil [codPerfil=" + codPerfil + ", descricao=" + descricao + "]";
	}

}
