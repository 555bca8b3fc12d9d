package br.com.miletix.autenticador.domain.model.pcadm;

import java.util.Date;

/**
 * Mutable holder for one codcli's data: three id strings, text fields, three dates and several int
 * codes. Nothing here checks dtexpiracao or dtexclusao against the current date.
 */
public class PcAutlicenca {
	
	private int codcli;
	private String idbancoproducao;
	private String idbancoteste;
	private String idbancoteste2;
	/**
	 * Dates are kept by reference in both setter and getter. A caller that mutates a Date it
	 * passed in or got back changes this object.
	 */
	private Date dtcnpj;
	/**
	 * periodicidade, tipoversao and dllgeradora are ints, so they read 0 when never set.
	 */
	private int periodicidade;
	private String tipocliente;
	private int tipoversao;
	private String razaosocial;
	private String nomefantasia;
	private String cidade;
	private String estado;
	private Date dtexpiracao;
	private Date dtexclusao;
	/**
	 * Has a getter and setter, but toString does not print it.
	 */
	private int dllgeradora;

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
	 * @return the idbancoproducao
	 */
	public String getIdbancoproducao() {
		return idbancoproducao;
	}
	/**
	 * @param idbancoproducao the idbancoproducao to set
	 */
	public void setIdbancoproducao(String idbancoproducao) {
		this.idbancoproducao = idbancoproducao;
	}
	/**
	 * @return the idbancoteste
	 */
	public String getIdbancoteste() {
		return idbancoteste;
	}
	/**
	 * @param idbancoteste the idbancoteste to set
	 */
	public void setIdbancoteste(String idbancoteste) {
		this.idbancoteste = idbancoteste;
	}
	/**
	 * @return the idbancoteste2
	 */
	public String getIdbancoteste2() {
		return idbancoteste2;
	}
	/**
	 * @param idbancoteste2 the idbancoteste2 to set
	 */
	public void setIdbancoteste2(String idbancoteste2) {
		this.idbancoteste2 = idbancoteste2;
	}
	/**
	 * @return the dtcnpj
	 */
	public Date getDtcnpj() {
		return dtcnpj;
	}
	/**
	 * @param dtcnpj the dtcnpj to set
	 */
	public void setDtcnpj(Date dtcnpj) {
		this.dtcnpj = dtcnpj;
	}
	/**
	 * @return the periodicidade
	 */
	public int getPeriodicidade() {
		return periodicidade;
	}
	/**
	 * @param periodicidade the periodicidade to set
	 */
	public void setPeriodicidade(int periodicidade) {
		this.periodicidade = periodicidade;
	}
	/**
	 * @return the tipocliente
	 */
	public String getTipocliente() {
		return tipocliente;
	}
	/**
	 * @param tipocliente the tipocliente to set
	 */
	public void setTipocliente(String tipocliente) {
		this.tipocliente = tipocliente;
	}
	/**
	 * @return the tipoversao
	 */
	public int getTipoversao() {
		return tipoversao;
	}
	/**
	 * @param tipoversao the tipoversao to set
	 */
	public void setTipoversao(int tipoversao) {
		this.tipoversao = tipoversao;
	}
	/**
	 * @return the razaosocial
	 */
	public String getRazaosocial() {
		return razaosocial;
	}
	/**
	 * @param razaosocial the razaosocial to set
	 */
	public void setRazaosocial(String razaosocial) {
		this.razaosocial = razaosocial;
	}
	/**
	 * @return the nomefantasia
	 */
	public String getNomefantasia() {
		return nomefantasia;
	}
	/**
	 * @param nomefantasia the nomefantasia to set
	 */
	public void setNomefantasia(String nomefantasia) {
		this.nomefantasia = nomefantasia;
	}
	/**
	 * @return the cidade
	 */
	public String getCidade() {
		return cidade;
	}
	/**
	 * @param cidade the cidade to set
	 */
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	/**
	 * @return the estado
	 */
	public String getEstado() {
		return estado;
	}
	/**
	 * @param estado the estado to set
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}
	/**
	 * @return the dtexpiracao
	 */
	public Date getDtexpiracao() {
		return dtexpiracao;
	}
	/**
	 * @param dtexpiracao the dtexpiracao to set
	 */
	public void setDtexpiracao(Date dtexpiracao) {
		this.dtexpiracao = dtexpiracao;
	}
	/**
	 * @return the dtexclusao
	 */
	public Date getDtexclusao() {
		return dtexclusao;
	}
	/**
	 * @param dtexclusao the dtexclusao to set
	 */
	public void setDtexclusao(Date dtexclusao) {
		this.dtexclusao = dtexclusao;
	}
	/**
	 * @return the dllgeradora
	 */
	public int getDllgeradora() {
		return dllgeradora;
	}
	/**
	 * @param dllgeradora the dllgeradora to set
	 */
	public void setDllgeradora(int dllgeradora) {
		this.dllgeradora = dllgeradora;
	}
	/**
	 * Prints every field except dllgeradora. Dates use Date.toString in the JVM's default time
	 * zone.
	 */
	@Override
	public String toString() {
		return "PcAutlicenca [codcli=" + codcli + ", idbancoproducao=" + idbancoproducao + ", idbancoteste="
				+ idbancoteste + ", idbancoteste2=" + idbancoteste2 + ", dtcnpj=" + dtcnpj + ", periodicidade="
				+ periodicidade + ", tipocliente=" + tipocliente + ", tipoversao=" + tipoversao + ", razaosocial="
				+ razaosocial + ", nomefantasia=" + nomefantasia + ", cidade=" + cidade + ", estado=" + estado
				+ ", dtexpiracao=" + dtexpiracao + ", dtexclusao=" + dtexclusao + "]";
	}

}
