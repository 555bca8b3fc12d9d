package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento;

/**
 * Resposta do pedido via socket 19 (encerramento de MDF-e): status S (executado) ou N, e a descrição.
 */
public class RespostaEncerramentoMdfe {

	private final String status;
	private final String descricao;

	public RespostaEncerramentoMdfe(String status, String descricao) {
		this.status = status;
		this.descricao = descricao;
	}

	public String getStatus() {
		return status;
	}

	public String getDescricao() {
		return descricao;
	}
}
