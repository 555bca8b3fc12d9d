/*
 * Checked exception; its no-argument constructor supplies the fixed message "Parceiro
 * inexistente!", while the others take a message or a cause.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class ParceiroExpiradoException extends Exception {

	private static final long serialVersionUID = -7018532367586444446L;

	public ParceiroExpiradoException() {
		super("Parceiro inexistente!");
	}

	public ParceiroExpiradoException(String message) {
		super(message);
	}

	public ParceiroExpiradoException(Throwable cause) {
		super(cause);
	}
}
