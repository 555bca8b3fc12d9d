/*
 * Holds the transaction number for a payment-operation event through a plain getter and setter.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventopagoperacao;

public class DadosEventoPagamentoOperacao {

	private String numeroTransacao;

	public String getNumeroTransacao() {
		return numeroTransacao;
	}

	public void setNumeroTransacao(String numeroTransacao) {
		this.numeroTransacao = numeroTransacao;
	}
}
