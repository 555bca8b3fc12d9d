/*
 * Checked exception with empty, message and cause constructors; the empty one leaves the message
 * null.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class TokenInvalidoException extends Exception {

	private static final long serialVersionUID = -7018532367586444446L;

	public TokenInvalidoException() {
		super();
	}

	public TokenInvalidoException(String message) {
		super(message);
	}

	public TokenInvalidoException(Throwable cause) {
		super(cause);
	}
}
