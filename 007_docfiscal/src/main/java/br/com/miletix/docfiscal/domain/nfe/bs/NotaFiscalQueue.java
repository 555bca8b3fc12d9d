/*
 * Payload of the queue message sent by PublisherQueue: the transaction number plus the name of a
 * DocfiscalEnums.TipoNf constant as text. The no-arg constructor and setters allow building it
 * empty and filling the fields afterwards.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public class NotaFiscalQueue {

	private Long numeroTransacao;
	
	private String tipoOperacao;
	
	public NotaFiscalQueue() {
	}
	
	public NotaFiscalQueue(Long numeroTransacao, String tipoOperacao) {
		this.numeroTransacao = numeroTransacao;
		this.tipoOperacao = tipoOperacao;
	}

	public Long getNumeroTransacao() {
		return numeroTransacao;
	}

	public void setNumeroTransacao(Long numeroTransacao) {
		this.numeroTransacao = numeroTransacao;
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	@Override
	public String toString() {
		return "NotaFiscalQueue [numeroTransacao=" + numeroTransacao + ", tipoOperacao=" + tipoOperacao + "]";
	}

}
