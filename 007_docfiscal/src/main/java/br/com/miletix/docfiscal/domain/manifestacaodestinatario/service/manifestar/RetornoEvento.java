package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import java.util.List;

/**
 * Resposta (JSON) dos serviços REST de eventos: sucesso, mensagem e a lista de erros.
 */
public class RetornoEvento {

	private boolean sucesso;
	private String mensagem;
	private List<String> erros;

	public boolean isSucesso() {
		return sucesso;
	}

	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public List<String> getErros() {
		return erros;
	}

	public void setErros(List<String> erros) {
		this.erros = erros;
	}
}
