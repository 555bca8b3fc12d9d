/*
 * Checked exception; its no-argument constructor supplies the fixed message "Parceiro
 * inexistente!", while the others take a message or a cause.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class ParceiroInexistenteException extends Exception {

	private static final long serialVersionUID = -7018532367586444446L;

	public ParceiroInexistenteException() {
		super("Parceiro inexistente!");
	}

	public ParceiroInexistenteException(String message) {
		super(message);
	}

	public ParceiroInexistenteException(Throwable cause) {
		super(cause);
	}
}
