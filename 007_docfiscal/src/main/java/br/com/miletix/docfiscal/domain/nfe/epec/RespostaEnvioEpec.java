package br.com.miletix.docfiscal.domain.nfe.epec;

/**
 * Resposta do envio do EPEC via socket 21: situação S (aprovado) ou N, o status (cStat do evento,
 * ou 999 em erro local) e a descrição.
 */
public class RespostaEnvioEpec {

	private String situacao;
	private int status;
	private String descricao;

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
