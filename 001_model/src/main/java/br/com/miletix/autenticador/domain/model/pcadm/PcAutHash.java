package br.com.miletix.autenticador.domain.model.pcadm;

/**
 * Plain mutable holder for codcli and five string values. Nothing is validated, trimmed or derived
 * here.
 */
public class PcAutHash {
	
	/**
	 * An int, so an unset codcli reads as 0.
	 */
	private int codcli;
	private String autlicenca;
	private String autcnpj;
	private String autusuario;
	private String autperfil;
	private String codigohash;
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
	 * @return the autlicenca
	 */
	public String getAutlicenca() {
		return autlicenca;
	}
	/**
	 * @param autlicenca the autlicenca to set
	 */
	public void setAutlicenca(String autlicenca) {
		this.autlicenca = autlicenca;
	}
	/**
	 * @return the autcnpj
	 */
	public String getAutcnpj() {
		return autcnpj;
	}
	/**
	 * @param autcnpj the autcnpj to set
	 */
	public void setAutcnpj(String autcnpj) {
		this.autcnpj = autcnpj;
	}
	/**
	 * @return the autusuario
	 */
	public String getAutusuario() {
		return autusuario;
	}
	/**
	 * @param autusuario the autusuario to set
	 */
	public void setAutusuario(String autusuario) {
		this.autusuario = autusuario;
	}
	/**
	 * @return the autperfil
	 */
	public String getAutperfil() {
		return autperfil;
	}
	/**
	 * @param autperfil the autperfil to set
	 */
	public void setAutperfil(String autperfil) {
		this.autperfil = autperfil;
	}
	/**
	 * @return the codigohash
	 */
	public String getCodigohash() {
		return codigohash;
	}
	/**
	 * @param codigohash the codigohash to set
	 */
	public void setCodigohash(String codigohash) {
		this.codigohash = codigohash;
	}
	/**
	 * Prints every field, codigohash included, so its full value appears wherever this object is
	 * logged.
	 */
	@Override
	public String toString() {
		return "PcAutHash [codcli=" + codcli + ", autlicenca=" + autlicenca + ", autcnpj=" + autcnpj + ", autusuario="
				+ autusuario + ", autperfil=" + autperfil + ", codigohash=" + codigohash + "]";
	}

	

}
