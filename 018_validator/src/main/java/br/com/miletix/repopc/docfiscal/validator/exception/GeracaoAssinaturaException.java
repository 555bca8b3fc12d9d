/*
 * Unchecked exception with empty, message and cause constructors; as a RuntimeException it
 * propagates without throws clauses.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class GeracaoAssinaturaException extends RuntimeException  {

	private static final long serialVersionUID = 7859683140998384101L;

	public GeracaoAssinaturaException() {
		super();
	}

	public GeracaoAssinaturaException(String message) {
		super(message);
	}

	public GeracaoAssinaturaException(Throwable cause) {
		super(cause);
	}
}
