package br.com.miletix.autenticador.domain.model;

import java.util.Date;

/**
 * Aplicação disponibilizada ao cliente, como a lista de aplicações de um {@link Cliente}.
 */
public class Aplicacao {

	private String nome;
	private String descricao;
	private Date data;
	private String versao;
	private boolean atualizacaoAutomatica;
	private boolean disponivel;
	private long checksum;

	public Aplicacao() {
	}

	public Aplicacao(String nome, String descricao, Date data, String versao, boolean atualizacaoAutomatica,
			boolean disponivel, long checksum) {
		this.nome = nome;
		this.descricao = descricao;
		this.data = data;
		this.versao = versao;
		this.atualizacaoAutomatica = atualizacaoAutomatica;
		this.disponivel = disponivel;
		this.checksum = checksum;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public boolean isAtualizacaoAutomatica() {
		return atualizacaoAutomatica;
	}

	public void setAtualizacaoAutomatica(boolean atualizacaoAutomatica) {
		this.atualizacaoAutomatica = atualizacaoAutomatica;
	}

	public boolean isDisponivel() {
		return disponivel;
	}

	public void setDisponivel(boolean disponivel) {
		this.disponivel = disponivel;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	@Override
	public String toString() {
		return "Aplicacao [nome=" + nome + ", descricao=" + descricao + ", versao=" + versao + "]";
	}

}
