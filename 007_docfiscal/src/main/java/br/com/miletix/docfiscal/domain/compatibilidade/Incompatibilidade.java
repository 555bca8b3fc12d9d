package br.com.miletix.docfiscal.domain.compatibilidade;

import java.util.Objects;

/**
 * Uma incompatibilidade exibida na tela de compatibilidade: sistema, rotina, opção (ou serviço),
 * versão exigida e descrição. Convertida em Model pelo Jackson, com as mesmas chaves das demais.
 */
public class Incompatibilidade {

	private String sistema;
	private String rotina;
	private String opcao;
	private String versao;
	private String descricao;

	public Incompatibilidade() {
	}

	public Incompatibilidade(String sistema, String rotina, String opcao, String versao, String descricao) {
		this.sistema = sistema;
		this.rotina = rotina;
		this.opcao = opcao;
		this.versao = versao;
		this.descricao = descricao;
	}

	public String getSistema() {
		return sistema;
	}

	public String getRotina() {
		return rotina;
	}

	public String getOpcao() {
		return opcao;
	}

	public String getVersao() {
		return versao;
	}

	public String getDescricao() {
		return descricao;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Incompatibilidade)) {
			return false;
		}
		Incompatibilidade other = (Incompatibilidade) o;
		return Objects.equals(sistema, other.sistema) && Objects.equals(rotina, other.rotina)
				&& Objects.equals(opcao, other.opcao) && Objects.equals(versao, other.versao)
				&& Objects.equals(descricao, other.descricao);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sistema, rotina, opcao, versao, descricao);
	}

	@Override
	public String toString() {
		return sistema + " " + rotina + " " + opcao + " " + versao + ": " + descricao;
	}
}
