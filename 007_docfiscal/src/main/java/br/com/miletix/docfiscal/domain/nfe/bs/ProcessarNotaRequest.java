/*
 * Body posted to the WTA processarnota endpoint by processarNota. Primitive fields default to zero
 * and false, so validarNotaFiscalSaida goes out as false because processarNota never sets it;
 * baixaEstoque and replicaTabelas are always set true there, while the transaction number and
 * recalcularEstoque come from the caller's model.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public class ProcessarNotaRequest {
	
	private long numeroTransacaoVenda;
	
	private boolean baixaEstoque;
	
	private boolean replicaTabelas;
	
	private boolean recalcularEstoque;
	
	private boolean validarNotaFiscalSaida;

	public long getNumeroTransacaoVenda() {
		return numeroTransacaoVenda;
	}

	public void setNumeroTransacaoVenda(long numeroTransacaoVenda) {
		this.numeroTransacaoVenda = numeroTransacaoVenda;
	}

	public boolean isBaixaEstoque() {
		return baixaEstoque;
	}

	public void setBaixaEstoque(boolean baixaEstoque) {
		this.baixaEstoque = baixaEstoque;
	}

	public boolean isReplicaTabelas() {
		return replicaTabelas;
	}

	public void setReplicaTabelas(boolean replicaTabelas) {
		this.replicaTabelas = replicaTabelas;
	}

	public boolean isRecalcularEstoque() {
		return recalcularEstoque;
	}

	public void setRecalcularEstoque(boolean recalcularEstoque) {
		this.recalcularEstoque = recalcularEstoque;
	}
	
	public boolean isValidarNotaFiscalSaida() {
		return validarNotaFiscalSaida;
	}
	
	public void setValidarNotaFiscalSaida(boolean validarNotaFiscalSaida) {
		this.validarNotaFiscalSaida = validarNotaFiscalSaida;
	}

	
}
