package br.com.miletix.autenticador.domain.model.pcadm;

/**
 * Mutable holder of four int codes and a perfil string. The ints read 0 until set, so 0 cannot be
 * told apart from "not filled".
 */
public class PcAutPerfil {
	
	private int codcli;
	private int codperfil;
	private int codmodulo;
	private int codrotina;
	private String perfil;
	/**
	 * @return the codcli
	 */
	public int getCodcli() {
		return codcli;
	}
	/**
	 * @param codcli the codcli to set
	 */
	public void setCodcli(int codcli) {
		this.codcli = codcli;
	}
	/**
	 * @return the codperfil
	 */
	public int getCodperfil() {
		return codperfil;
	}
	/**
	 * @param codperfil the codperfil to set
	 */
	public void setCodperfil(int codperfil) {
		this.codperfil = codperfil;
	}
	/**
	 * @return the codmodulo
	 */
	public int getCodmodulo() {
		return codmodulo;
	}
	/**
	 * @param codmodulo the codmodulo to set
	 */
	public void setCodmodulo(int codmodulo) {
		this.codmodulo = codmodulo;
	}
	/**
	 * @return the codrotina
	 */
	public int getCodrotina() {
		return codrotina;
	}
	/**
	 * @param codrotina the codrotina to set
	 */
	public void setCodrotina(int codrotina) {
		this.codrotina = codrotina;
	}
	/**
	 * @return the perfil
	 */
	public String getPerfil() {
		return perfil;
	}
	/**
	 * @param perfil the perfil to set
	 */
	public void setPerfil(String perfil) {
		this.perfil = perfil;
	}
	/**
	 * Prints all five fields, and a null perfil prints as "null".
	 */
	@Override
	public String toString() {
		return "PcAutPerfil [codcli=" + codcli + ", codperfil=" + codperfil + ", codmodulo=" + codmodulo
				+ ", codrotina=" + codrotina + ", perfil=" + perfil + "]";
	}

	

}
