/*
 * Unchecked exception raised when building the custom cacerts file fails; it keeps the message in
 * its own field, and getMessage returns a new String copy of it.
 */
package br.com.miletix.docfiscal.domain.certificado.cacerts.generator.exception;

/** 
 * Exception de erro na criação do arquivo cacerts customizado.
 */
public class CacertsCreationException extends RuntimeException {

	private static final long serialVersionUID = -4896896151879205517L;
	private String message;
	
	public CacertsCreationException(String message, Exception cause) {
		this.message = message;
	}
	
	public CacertsCreationException(String message) {
		this.message = message;
	}
	
	@Override
	public String getMessage() {
		return new String(message);
	}

}
