/*
 * Unchecked exception for this module's failures, carrying a message, a wrapped cause, or neither.
 */
package br.com.miletix.autenticador.frontoffice.framework.exception;

public class AutenticadorException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public AutenticadorException() {
	}

	public AutenticadorException(String erro) {
		super(erro);
	}

	public AutenticadorException(Throwable erro) {
		super(erro);
	}
	
}
