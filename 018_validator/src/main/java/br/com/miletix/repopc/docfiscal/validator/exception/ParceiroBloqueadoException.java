/*
 * Checked exception; its no-argument constructor supplies the fixed message "Parceiro
 * inexistente!", while the others take a message or a cause.
 */
package br.com.miletix.repopc.docfiscal.validator.exception;

public class ParceiroBloqueadoException extends Exception {

	private static final long serialVersionUID = -7018532367586444446L;

	public ParceiroBloqueadoException() {
		super("Parceiro inexistente!");
	}

	public ParceiroBloqueadoException(String message) {
		super(message);
	}

	public ParceiroBloqueadoException(Throwable cause) {
		super(cause);
	}
}
