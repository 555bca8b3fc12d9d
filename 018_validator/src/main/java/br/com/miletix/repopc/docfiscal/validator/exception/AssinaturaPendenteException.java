/*
 * Unchecked exception with empty, message and cause constructors, so callers need not declare it;
 * the empty form carries no message.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class AssinaturaPendenteException extends RuntimeException {

	private static final long serialVersionUID = 2684465814199380841L;

	public AssinaturaPendenteException() {
		super();
	}

	public AssinaturaPendenteException(String message) {
		super(message);
	}

	public AssinaturaPendenteException(Throwable cause) {
		super(cause);
	}
}
