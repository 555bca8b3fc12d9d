package br.com.miletix.repopc.docfiscal.validator.entidade;

/**
 * Resposta JSON do Backoffice com os dados do cliente e dos seus parceiros: { "data": { ... } }.
 */
public class ParceirosCliente {

	private Cliente data;

	public Cliente getData() {
		return data;
	}

	public void setData(Cliente data) {
		this.data = data;
	}
}
