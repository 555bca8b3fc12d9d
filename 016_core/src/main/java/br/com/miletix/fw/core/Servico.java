package br.com.miletix.fw.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Serviço PL/SQL guardado no repositório do banco (PCFWREPOSITORIO): nome, versão, patch, script e
 * a assinatura (hash) que o confere. Gravado em XML na distribuição.
 */
@XmlRootElement(name = "servico")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "nome", "versao", "patch", "dataInclusao", "criptografado", "script", "hash" })
public class Servico {

	private String nome;
	private String versao;
	private int patch;
	/**
	 * Data no formato dd/MM/yyyy.
	 */
	private String dataInclusao;
	private boolean criptografado;
	private String script;
	private String hash;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public int getPatch() {
		return patch;
	}

	public void setPatch(int patch) {
		this.patch = patch;
	}

	public String getDataInclusao() {
		return dataInclusao;
	}

	public void setDataInclusao(String dataInclusao) {
		this.dataInclusao = dataInclusao;
	}

	public boolean isCriptografado() {
		return criptografado;
	}

	public void setCriptografado(boolean criptografado) {
		this.criptografado = criptografado;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
