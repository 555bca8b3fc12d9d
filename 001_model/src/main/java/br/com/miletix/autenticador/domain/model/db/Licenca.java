/*
 * Holds one license record: a string id, a responsible email and six int codes. It can be filled
 * field by field through the setters after the empty constructor, or all at once through the full
 * constructor, which LicencaMapper uses when reading a result row. No value is checked, so any int
 * is stored as given, including the 0 that JDBC getInt returns for a NULL column.
 */
package br.com.miletix.autenticador.domain.model.db;

public class Licenca {

	private String licencaId;
	private String emailResponsavel;
	private int versao;
	private int status;
	private int modeloVersao;
	private int versaoWinthor;
	private int versaoPatch;
	private int modelo;
	
	public Licenca() {
		
	}
	
	/**
	 * The argument order is id, email, versao, status, modeloVersao, versaoWinthor, versaoPatch,
	 * modelo. Six of the parameters are ints, so swapping two of them still compiles but stores
	 * values in the wrong fields. Callers such as LicencaMapper must pass them in exactly this
	 * order.
	 */
	public Licenca(String licencaId,
			String emailResponsavel,
			int versao,
			int status,
			int modeloVersao,
			int versaoWinthor,
			int versaoPatch,
			int modelo
			) {
		this();
		this.licencaId = licencaId;
		this.emailResponsavel = emailResponsavel;
		this.versao = versao;
		this.status = status;
		this.modeloVersao = modeloVersao;
		this.versaoWinthor = versaoWinthor;
		this.versaoPatch = versaoPatch;
		this.modelo = modelo;
	}

	public String getLicencaId() {
		return licencaId;
	}

	public void setLicencaId(String licencaId) {
		this.licencaId = licencaId;
	}

	public int getVersao() {
		return versao;
	}

	public void setVersao(int versao) {
		this.versao = versao;
	}

	public String getEmailResponsavel() {
		return emailResponsavel;
	}

	public void setEmailResponsavel(String emailResponsavel) {
		this.emailResponsavel = emailResponsavel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getModeloVersao() {
		return modeloVersao;
	}

	public void setModeloVersao(int modeloVersao) {
		this.modeloVersao = modeloVersao;
	}

	public int getVersaoWinthor() {
		return versaoWinthor;
	}

	public void setVersaoWinthor(int versaoWinthor) {
		this.versaoWinthor = versaoWinthor;
	}

	public int getVersaoPatch() {
		return versaoPatch;
	}

	public void setVersaoPatch(int versaoPatch) {
		this.versaoPatch = versaoPatch;
	}

	public int getModelo() {
		return modelo;
	}

	public void setModelo(int modelo) {
		this.modelo = modelo;
	}

	@Override
	public String toString() {
		// This output lists versao before emailResponsavel, so log text does not follow the
		// constructor's argument order.
		return "Licenca [licencaId=" + licencaId + ", versao=" + versao + ", emailResponsavel=" + emailResponsavel
				+ ", status=" + status + ", modeloVersao=" + modeloVersao + ", versaoWinthor=" + versaoWinthor
				+ ", versaoPatch=" + versaoPatch + ", modelo=" + modelo + "]";
	}
	
}
