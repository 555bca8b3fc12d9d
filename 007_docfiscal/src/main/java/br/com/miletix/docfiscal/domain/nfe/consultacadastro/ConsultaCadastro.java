package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

import java.util.List;

/**
 * Resposta (JSON) da consulta de cadastro de contribuinte: os dados de infCons do retorno da SEFAZ e os cadastros encontrados.
 */
public class ConsultaCadastro {

	private String cnpj;
	private String cpf;
	private String ie;
	private String uf;
	private String cuf;
	private String dhCons;
	private String verAplic;
	private String cStat;
	private String xMotivo;
	private List<Contribuinte> infCad;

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

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCuf() {
		return cuf;
	}

	public void setCuf(String cuf) {
		this.cuf = cuf;
	}

	public String getDhCons() {
		return dhCons;
	}

	public void setDhCons(String dhCons) {
		this.dhCons = dhCons;
	}

	public String getVerAplic() {
		return verAplic;
	}

	public void setVerAplic(String verAplic) {
		this.verAplic = verAplic;
	}

	public String getcStat() {
		return cStat;
	}

	public void setcStat(String cStat) {
		this.cStat = cStat;
	}

	public String getxMotivo() {
		return xMotivo;
	}

	public void setxMotivo(String xMotivo) {
		this.xMotivo = xMotivo;
	}

	public List<Contribuinte> getInfCad() {
		return infCad;
	}

	public void setInfCad(List<Contribuinte> infCad) {
		this.infCad = infCad;
	}
}
