/*
 * Row model for a client's license: client code, a production and two test database identifiers,
 * CNPJ date text, periodicity, client and version types, company names, city, state, and
 * expiration and exclusion dates held as strings. Equality and ordering depend on codcli only, and
 * every field has a plain getter and setter.
 */
package br.com.miletix.autenticador.domain.model.db;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;

public class AutLicenca implements Comparable<AutLicenca> {
	
	private int codcli;
	private String idbancoproducao;
	private String idbancoteste;
	private String idbancoteste2;
	private String dtcnpj;
	private int periodicidade;
	private String tipocliente;
	private int tipoversao;
	private String razaosocial;
	private String nomefantasia;
	private String cidade;
	private String estado;
	private String dtexpiracao;
	private String dtexclusao;

	/**
	 * The package-private no-arg constructor leaves strings null and ints zero.
	 */
	AutLicenca() {
	}

	public AutLicenca(Integer codcli, String idbancoproducao, String idbancoteste, String idbancoteste2, String dtcnpj,
			int periodicidade, String tipocliente, int tipoversao, String razaosocial, String nomefantasia,
			String cidade, String estado, String dtexpiracao, String dtexclusao) {
		// Only codcli and idbancoproducao are required; every other reference field may be null.
		Validate.notNull(codcli);
		Validate.notNull(idbancoproducao);
		this.codcli = codcli;
		this.idbancoproducao = idbancoproducao;
		this.idbancoteste = idbancoteste;
		// A null second test identifier becomes an empty string, while idbancoteste keeps a null
		// as is; readers of idbancoteste2 get "" rather than null from this constructor, but
		// setIdbancoteste2 stores whatever it receives.
		this.idbancoteste2 = StringUtils.defaultString(idbancoteste2);
		this.dtcnpj = dtcnpj;
		this.periodicidade = periodicidade;
		this.tipocliente = tipocliente;
		this.tipoversao = tipoversao;
		this.razaosocial = razaosocial;
		this.nomefantasia = nomefantasia;
		this.cidade = cidade;
		this.estado = estado;
		this.dtexpiracao = dtexpiracao;
		this.dtexclusao = dtexclusao;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutLicenca other = (AutLicenca) obj;
		// Licenses with the same codcli are equal regardless of every other field.
		if (codcli != other.codcli)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public int compareTo(AutLicenca autLicenca) {
		// Ascending by codcli; Integer.compare returns -1 for codes 3 and 7 without subtracting.
		return Integer.compare(this.codcli, autLicenca.codcli);
	}

	public int getCodcli() {
		return codcli;
	}

	public void setCodcli(int codcli) {
		this.codcli = codcli;
	}

	public String getDtcnpj() {
		return dtcnpj;
	}

	public void setDtcnpj(String dtcnpj) {
		this.dtcnpj = dtcnpj;
	}

	public int getPeriodicidade() {
		return periodicidade;
	}

	public void setPeriodicidade(int periodicidade) {
		this.periodicidade = periodicidade;
	}

	public String getIdbancoproducao() {
		return idbancoproducao;
	}

	public void setIdbancoproducao(String idbancoproducao) {
		this.idbancoproducao = idbancoproducao;
	}

	public String getIdbancoteste() {
		return idbancoteste;
	}

	public void setIdbancoteste(String idbancoteste) {
		this.idbancoteste = idbancoteste;
	}

	public String getIdbancoteste2() {
		return idbancoteste2;
	}

	public void setIdbancoteste2(String idbancoteste2) {
		this.idbancoteste2 = idbancoteste2;
	}

	public String getTipocliente() {
		return tipocliente;
	}

	public void setTipocliente(String tipocliente) {
		this.tipocliente = tipocliente;
	}

	public int getTipoversao() {
		return tipoversao;
	}

	public void setTipoversao(int tipoversao) {
		this.tipoversao = tipoversao;
	}

	public String getRazaosocial() {
		return razaosocial;
	}

	public void setRazaosocial(String razaosocial) {
		this.razaosocial = razaosocial;
	}

	public String getNomefantasia() {
		return nomefantasia;
	}

	public void setNomefantasia(String nomefantasia) {
		this.nomefantasia = nomefantasia;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	@Override
	public String toString() {
		// The text leaves out idbancoteste2 and dtexclusao.
		return "AutLicenca [codcli=" + codcli + ", idbancoproducao=" + idbancoproducao + ", idbancoteste="
				+ idbancoteste + ", dtcnpj=" + dtcnpj + ", periodicidade=" + periodicidade + ", tipocliente="
				+ tipocliente + ", tipoversao=" + tipoversao + ", razaosocial=" + razaosocial + ", nomefantasia="
				+ nomefantasia + ", cidade=" + cidade + ", estado=" + estado + ", dtexpiracao=" + dtexpiracao + "]";
	}

	public String getDtexpiracao() {
		return dtexpiracao;
	}

	public void setDtexpiracao(String dtexpiracao) {
		this.dtexpiracao = dtexpiracao;
	}

	public String getDtexclusao() {
		return dtexclusao;
	}

	public void setDtexclusao(String dtexclusao) {
		this.dtexclusao = dtexclusao;
	}

}
