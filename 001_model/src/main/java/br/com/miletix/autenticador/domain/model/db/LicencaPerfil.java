package br.com.miletix.autenticador.domain.model.db;

/**
 * Profile code and description pair built by LicencaPerfilMapper. codPerfil is 0 when the source
 * column is SQL NULL.
 */
public class LicencaPerfil {
	
	private int codPerfil;
	private String descricao;

	public LicencaPerfil() {
		
	}
	
	public LicencaPerfil(int codPerfil, String descricao) {
		this();
		this.codPerfil = codPerfil;
		this.descricao = descricao;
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

	@Override
	public String toString() {
		return "LicencaPerfil [codPerfil=" + codPerfil + ", descricao=" + descricao + "]";
	}

}
