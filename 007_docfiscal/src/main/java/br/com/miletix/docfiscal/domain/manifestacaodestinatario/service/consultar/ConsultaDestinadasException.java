/*
 * Unchecked exception built from an error status; its message reads "code - message", and the same
 * code and message are kept as a RespostaConsultaDestinada for callers.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

public class ConsultaDestinadasException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	private RespostaConsultaDestinada resposta;
	
	public ConsultaDestinadasException(StatusErroConsultaNfDestinadas erro) {
		super(String.format("%s - %s", erro.getCodigo(), erro.getMensagem()));
		
		this.resposta = new RespostaConsultaDestinada(erro.getCodigo(), erro.getMensagem());
	}

	public RespostaConsultaDestinada getResposta() {
		return resposta;
	}
}
