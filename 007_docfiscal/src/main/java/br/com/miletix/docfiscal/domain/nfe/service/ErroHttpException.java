/*
 * Unchecked exception for HTTP errors that carries a message, a wrapped cause, or both, so callers
 * need not declare it.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

public class ErroHttpException extends RuntimeException {

	private static final long serialVersionUID = 8071595922479194320L;

	public ErroHttpException(Exception ex) {
		super(ex);
	}

	public ErroHttpException(String msg) {
		super(msg);
	}

	public ErroHttpException(String message, Exception ex) {
		super(message, ex);
	}

}
