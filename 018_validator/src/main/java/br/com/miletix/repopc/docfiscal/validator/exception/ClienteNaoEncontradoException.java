/*
 * Unchecked exception whose no-argument constructor fills in "Cliente não localizado!"; the other
 * constructors take a message or a cause.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class ClienteNaoEncontradoException extends RuntimeException {

	private static final long serialVersionUID = -7018532367586444446L;

	public ClienteNaoEncontradoException() {
		super("Cliente não localizado!");
	}

	public ClienteNaoEncontradoException(String message) {
		super(message);
	}

	public ClienteNaoEncontradoException(Throwable cause) {
		super(cause);
	}
}
