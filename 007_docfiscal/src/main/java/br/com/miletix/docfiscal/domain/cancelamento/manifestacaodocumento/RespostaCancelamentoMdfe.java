package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

/**
 * Resposta do pedido via socket 20 (cancelamento de MDF-e): status S (executado) ou N, e a descrição.
 */
public class RespostaCancelamentoMdfe {

	private final String status;
	private final String descricao;

	public RespostaCancelamentoMdfe(String status, String descricao) {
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
