/*
 * Pairs a Cliente with two AutHash values, one held as calculated and one as recorded; it only
 * stores and returns them and performs no checks.
 */
package br.com.miletix.autenticador.domain.model.db;

import br.com.miletix.autenticador.domain.model.Cliente;

public class ClienteHashInvalido {

	private Cliente cliente;
	private AutHash autHashCalculado;
	private AutHash autHashGravado;

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public AutHash getAutHashCalculado() {
		return autHashCalculado;
	}

	public void setAutHashCalculado(AutHash autHashCalculado) {
		this.autHashCalculado = autHashCalculado;
	}

	public AutHash getAutHashGravado() {
		return autHashGravado;
	}

	public void setAutHashGravado(AutHash autHashGravado) {
		this.autHashGravado = autHashGravado;
	}

}
