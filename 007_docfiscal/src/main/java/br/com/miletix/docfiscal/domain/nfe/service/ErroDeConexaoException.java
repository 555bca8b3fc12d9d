/*
 * Unchecked exception for connection errors, whose three constructors take a cause, a message, or
 * a message together with its cause.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

public class ErroDeConexaoException extends RuntimeException {

	private static final long serialVersionUID = 8071595922479194320L;

	public ErroDeConexaoException(Exception ex) {
		super(ex);
	}
	
	public ErroDeConexaoException(String erro) {
		super(erro);
	}
	
	public ErroDeConexaoException(String message, Exception ex) {
		super(message, ex);
	}

}
