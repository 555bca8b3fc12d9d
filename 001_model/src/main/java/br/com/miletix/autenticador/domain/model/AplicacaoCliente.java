package br.com.miletix.autenticador.domain.model;

/**
 * Aplicação instalada no cliente. Only travels inside {@link Cliente#getAplicacoesClientes()}; no
 * file reads or writes any of its fields yet.
 */
public class AplicacaoCliente {

	public AplicacaoCliente() {
	}

}
