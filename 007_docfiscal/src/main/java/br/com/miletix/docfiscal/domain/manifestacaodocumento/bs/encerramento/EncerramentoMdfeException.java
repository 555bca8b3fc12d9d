/*
 * Unchecked closure failure whose message is "N|" followed by the text; it also carries a
 * RespostaEncerramentoMdfe with status "N" and the same text.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento;

public class EncerramentoMdfeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private RespostaEncerramentoMdfe resposta;
	
	public EncerramentoMdfeException(String mensagem) {
		super(String.format("N|%s",mensagem));
		resposta = new RespostaEncerramentoMdfe("N", mensagem);
	}
	
	public RespostaEncerramentoMdfe getRespostaManifestacaoDestinatario() {
		return resposta;
	}
	
	
}
