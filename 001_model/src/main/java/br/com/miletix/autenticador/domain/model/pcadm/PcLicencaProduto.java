package br.com.miletix.autenticador.domain.model.pcadm;

/**
 * Mutable holder in which every int field reads 0 until set.
 */
public class PcLicencaProduto {
	
	private int codCli;
	private String licencaId;
	private String tipobd;
	private String formaValidacao;
	private int totalUsuario;
	private int codPerfil;
	private String identificador;
	/**
	 * dataInicial and dataFinal are plain strings. No format is parsed, and nothing checks that
	 * dataInicial comes before dataFinal.
	 */
	private String dataInicial;
	private String dataFinal;
	/**
	 * A char field defaults to the null character (value 0) when never set, so an unset
	 * acessoTotal matches no letter a caller compares it with.
	 */
	private char acessoTotal;
	private int ordem;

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
	
	public String getTipobd() {
		return tipobd;
	}
	
	public void setTipobd(String tipobd) {
		this.tipobd = tipobd;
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
	public String getFormaValidacao() {
		return formaValidacao;
	}
	/**
	 * @param formaValidacao the formaValidacao to set
	 */
	public void setFormaValidacao(String formaValidacao) {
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
	/**
	 * @return the ordem
	 */
	public int getOrdem() {
		return ordem;
	}
	/**
	 * @param ordem the ordem to set
	 */
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
	
	/**
	 * Prints every field except tipobd, and null strings print as "null".
	 */
	@Override
	public String toString() {
		return "PcLicencaProduto [codCli=" + codCli + ", licencaId=" + licencaId + ", formaValidacao=" + formaValidacao
				+ ", totalUsuario=" + totalUsuario + ", codPerfil=" + codPerfil + ", identificador=" + identificador
				+ ", dataInicial=" + dataInicial + ", dataFinal=" + dataFinal + ", acessoTotal=" + acessoTotal
				+ ", ordem=" + ordem + "]";
	}

}
