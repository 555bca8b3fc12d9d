package br.com.miletix.autenticador.domain.model.db;

/**
 * Product entry of a license. With only the implicit constructor, every field holds its Java
 * default until a setter runs: null strings, 0 ints and '\0' chars.
 */
public class LicencaProduto {

	private String licencaId;
	/**
	 * Holds a single character. LicencaProdutoMapper keeps only the first character of the column
	 * and leaves '\0' when the column is NULL.
	 */
	private char formaValidacao;
	private int totalUsuario;
	private int codPerfil;
	private String identificador;
	/**
	 * Dates are kept as the raw text read from the result set; nothing here parses or range-checks
	 * them.
	 */
	private String dataInicial;
	private String dataFinal;
	private char acessoTotal;
	private int ordem;
	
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
	 * @return the formaValidacao
	 */
	public char getFormaValidacao() {
		return formaValidacao;
	}
	/**
	 * @param formaValidacao the formaValidacao to set
	 */
	public void setFormaValidacao(char formaValidacao) {
		this.formaValidacao = formaValidacao;
	}
	/**
	 * @return the totalUsuario
	 */
	public int getTotalUsuario() {
		return totalUsuario;
	}
	/**
	 * @param totalUsuario the totalUsuario to set
	 */
	public void setTotalUsuario(int totalUsuario) {
		this.totalUsuario = totalUsuario;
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
	 * @return the identificador
	 */
	public String getIdentificador() {
		return identificador;
	}
	/**
	 * @param identificador the identificador to set
	 */
	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}
	/**
	 * @return the dataInicial
	 */
	public String getDataInicial() {
		return dataInicial;
	}
	/**
	 * @param dataInicial the dataInicial to set
	 */
	public void setDataInicial(String dataInicial) {
		this.dataInicial = dataInicial;
	}
	/**
	 * @return the dataFinal
	 */
	public String getDataFinal() {
		return dataFinal;
	}
	/**
	 * @param dataFinal the dataFinal to set
	 */
	public void setDataFinal(String dataFinal) {
		this.dataFinal = dataFinal;
	}
	/**
	 * @return the acessoTotal
	 */
	public char getAcessoTotal() {
		return acessoTotal;
	}
	/**
	 * @param acessoTotal the acessoTotal to set
	 */
	public void setAcessoTotal(char acessoTotal) {
		this.acessoTotal = acessoTotal;
	}
	
	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	@Override
	public String toString() {
		return "LicencaProduto [licencaId=" + licencaId + ", formaValidacao=" + formaValidacao + ", totalUsuario="
				+ totalUsuario + ", codPerfil=" + codPerfil + ", identificador=" + identificador + ", dataInicial="
				+ dataInicial + ", dataFinal=" + dataFinal + ", acessoTotal=" + acessoTotal + ", ordem=" + ordem + "]";
	}
	
}
