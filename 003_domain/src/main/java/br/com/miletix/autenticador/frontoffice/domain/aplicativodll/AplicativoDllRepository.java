package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

import br.com.miletix.autenticador.domain.model.Cliente;

/**
 * Stores, reads and re-flags the single DLL record.
 */
public interface AplicativoDllRepository {

	AplicativoDll inserir(Cliente cliente);
	
	AplicativoDll obter();
	
	void atualizarStatus(boolean status);
}
