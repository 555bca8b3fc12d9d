package br.com.miletix.autenticador.domain.model.pcadm;

/**
 * Mutable holder in which codCli and every int code read 0 until set, so an unset value matches a
 * real 0.
 */
public class PcLicenca {
	
	private int codCli;
	private String licencaId;
	/**
	 * Included in toString, so the address appears in any log line built from this object.
	 */
	private String emailResponsavel;
	private int versao;
	/**
	 * An int here, while the notification classes keep status as a String.
	 */
	private int status;
	private int modeloVersao;
	private int versaoWinthor;
	private int versaoPatch;
	private int modelo;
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
	 * @return the licencaId
	 */
	public String getLicencaId() {
		return licencaId;
	}
	/**
	 * @param licencaId the licencaId to set
	 */
	public void setLicencaId(String licencaId) {
		this.licencaId = licencaId;
	}
	/**
	 * @return the versao
	 */
	public int getVersao() {
		return versao;
	}
	/**
	 * @param versao the versao to set
	 */
	public void setVersao(int versao) {
		this.versao = versao;
	}
	/**
	 * @return the emailResponsavel
	 */
	public String getEmailResponsavel() {
		return emailResponsavel;
	}
	/**
	 * @param emailResponsavel the emailResponsavel to set
	 */
	public void setEmailResponsavel(String emailResponsavel) {
		this.emailResponsavel = emailResponsavel;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the modeloVersao
	 */
	public int getModeloVersao() {
		return modeloVersao;
	}
	/**
	 * @param modeloVersao the modeloVersao to set
	 */
	public void setModeloVersao(int modeloVersao) {
		this.modeloVersao = modeloVersao;
	}
	/**
	 * @return the versaoWinthor
	 */
	public int getVersaoWinthor() {
		return versaoWinthor;
	}
	/**
	 * @param versaoWinthor the versaoWinthor to set
	 */
	public void setVersaoWinthor(int versaoWinthor) {
		this.versaoWinthor = versaoWinthor;
	}
	/**
	 * @return the versaoPatch
	 */
	public int getVersaoPatch() {
		return versaoPatch;
	}
	/**
	 * @param versaoPatch the versaoPatch to set
	 */
	public void setVersaoPatch(int versaoPatch) {
		this.versaoPatch = versaoPatch;
	}
	/**
	 * @return the modelo
	 */
	public int getModelo() {
		return modelo;
	}
	/**
	 * @param modelo the modelo to set
	 */
	public void setModelo(int modelo) {
		this.modelo = modelo;
	}
	/**
	 * Uses the label "Licenca" and leaves out codCli, so two objects that differ only in codCli
	 * print the same text.
	 */
	@Override
	public String toString() {
		return "Licenca [licencaId=" + licencaId + ", versao=" + versao + ", emailResponsavel=" + emailResponsavel
				+ ", status=" + status + ", modeloVersao=" + modeloVersao + ", versaoWinthor=" + versaoWinthor
				+ ", versaoPatch=" + versaoPatch + ", modelo=" + modelo + "]";
	}


}
