package br.com.miletix.autenticador.frontoffice.framework.exception;

/**
 * Representa uma tentativa de acesso a uma determinada URL sem sucesso.
 */
public class BackofficeErrorConection extends Exception {

	private static final long serialVersionUID = 4432832744517277927L;

	/**
	 * The cause is folded into the message text only. It is not attached as the exception's cause.
	 */
	public BackofficeErrorConection(final String url, final Throwable t) {
		super("Failed connection to url [" + url + "]: " + t.getMessage());
	}
}
