/*
 * Unchecked exception raised when building the custom store.pfx key store fails; it keeps the
 * message in its own field, and getMessage returns a new String copy of it.
 */
package br.com.miletix.docfiscal.domain.certificado.cacerts.generator.exception;

/** 
 * Exception de erro na criação do store.pfx customizado.
 */
public class KeyStoreCreationException extends RuntimeException {
	
	private static final long serialVersionUID = -4896053151879205517L;
	private String message;
	
	public KeyStoreCreationException(String message) {
		this.message = message;
	}
	
	public KeyStoreCreationException(String message, Exception cause) {
		this.message = message;
	}
	
	@Override
	public String getMessage() {
		return new String(message);
	}

}
