package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

/**
 * Um cadastro (infCad) do retorno da consulta de cadastro, com as datas em AAAA-MM-DD.
 */
public class Contribuinte {

	private String ie;
	private String cnpj;
	private String cpf;
	private String uf;
	private String cSit;
	private String indCredNFe;
	private String indCredCTe;
	private String xNome;
	private String xFant;
	private String xRegApur;
	private String cnae;
	private String dIniAtiv;
	private String dUltSit;
	private String dBaixa;
	private String ieUnica;
	private String ieAtual;
	private Endereco ender;

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getcSit() {
		return cSit;
	}

	public void setcSit(String cSit) {
		this.cSit = cSit;
	}

	public String getIndCredNFe() {
		return indCredNFe;
	}

	public void setIndCredNFe(String indCredNFe) {
		this.indCredNFe = indCredNFe;
	}

	public String getIndCredCTe() {
		return indCredCTe;
	}

	public void setIndCredCTe(String indCredCTe) {
		this.indCredCTe = indCredCTe;
	}

	public String getxNome() {
		return xNome;
	}

	public void setxNome(String xNome) {
		this.xNome = xNome;
	}

	public String getxFant() {
		return xFant;
	}

	public void setxFant(String xFant) {
		this.xFant = xFant;
	}

	public String getxRegApur() {
		return xRegApur;
	}

	public void setxRegApur(String xRegApur) {
		this.xRegApur = xRegApur;
	}

	public String getCnae() {
		return cnae;
	}

	public void setCnae(String cnae) {
		this.cnae = cnae;
	}

	public String getdIniAtiv() {
		return dIniAtiv;
	}

	public void setdIniAtiv(String dIniAtiv) {
		this.dIniAtiv = dIniAtiv;
	}

	public String getdUltSit() {
		return dUltSit;
	}

	public void setdUltSit(String dUltSit) {
		this.dUltSit = dUltSit;
	}

	public String getdBaixa() {
		return dBaixa;
	}

	public void setdBaixa(String dBaixa) {
		this.dBaixa = dBaixa;
	}

	public String getIeUnica() {
		return ieUnica;
	}

	public void setIeUnica(String ieUnica) {
		this.ieUnica = ieUnica;
	}

	public String getIeAtual() {
		return ieAtual;
	}

	public void setIeAtual(String ieAtual) {
		this.ieAtual = ieAtual;
	}

	public Endereco getEnder() {
		return ender;
	}

	public void setEnder(Endereco ender) {
		this.ender = ender;
	}
}
