/*
 * Checked exception, so any method throwing it must declare it; constructors accept nothing, a
 * message or a wrapped cause.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class FalhaSyncParceirosPCException extends Exception {

	private static final long serialVersionUID = -7018532367586444446L;

	public FalhaSyncParceirosPCException() {
		super();
	}

	public FalhaSyncParceirosPCException(String message) {
		super(message);
	}

	public FalhaSyncParceirosPCException(Throwable cause) {
		super(cause);
	}
}
