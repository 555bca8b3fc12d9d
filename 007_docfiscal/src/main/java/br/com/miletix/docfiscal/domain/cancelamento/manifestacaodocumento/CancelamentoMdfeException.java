package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

public class CancelamentoMdfeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private RespostaCancelamentoMdfe resposta;
	
	/**
	 * Lancar exceção construindo uma mensagem padrão da MDF-e.
	 * 
	 * @param mensagem
	 *            Mensagem de erro.
	 */
	public CancelamentoMdfeException(String mensagem) {
		// The message is prefixed "N|", e.g. "N|CNPJ ...". The response carries the same text with
		// status "N".
		super(String.format("N|%s", mensagem));
		resposta = new RespostaCancelamentoMdfe("N", mensagem);
	}

	public RespostaCancelamentoMdfe getRespostaManifestacaoDestinatario() {
		return this.resposta;
	}
	

}
