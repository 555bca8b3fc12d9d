package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

/**
 * Checks the local DLL record against production and updates its status.
 */
public interface VerificacaoRepository {

	void verificar();
}
