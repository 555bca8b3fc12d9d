/*
 * Checked exception with empty, message and cause constructors; the empty one leaves the message
 * null.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class TokenExpiradoException extends Exception {

	private static final long serialVersionUID = -7018532367586444446L;

	public TokenExpiradoException() {
		super();
	}

	public TokenExpiradoException(String message) {
		super(message);
	}

	public TokenExpiradoException(Throwable cause) {
		super(cause);
	}
}
