package br.com.miletix.docfiscal.domain.nfe.bs;

/**
 * Feature (nome e versão) cujo estado é consultado no WTA.
 */
public class FeatureDto {

	private String nome;
	private String versao;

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
}
