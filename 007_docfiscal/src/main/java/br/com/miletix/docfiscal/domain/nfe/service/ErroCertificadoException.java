/*
 * Unchecked exception for certificate errors, built from a cause, a message, or a message with its
 * cause, so callers need not declare it.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

public class ErroCertificadoException extends RuntimeException {

	private static final long serialVersionUID = 8071595922479194320L;

	public ErroCertificadoException(Exception ex) {
		super(ex);
	}

	public ErroCertificadoException(String msg) {
		super(msg);
	}

	public ErroCertificadoException(String message, Exception ex) {
		super(message, ex);
	}

}
