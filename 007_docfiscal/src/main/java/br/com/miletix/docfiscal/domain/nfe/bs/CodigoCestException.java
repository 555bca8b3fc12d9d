/*
 * Unchecked business-rule exception for CEST code failures; each constructor hands its message and
 * cause straight to RegraNegocioException, so callers need not declare it.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public class CodigoCestException extends RegraNegocioException {

	private static final long serialVersionUID = 400409908780641264L;

	public CodigoCestException(Exception ex) {
		super(ex);
	}

	public CodigoCestException(String erro) {
		super(erro);
	}

	public CodigoCestException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodigoCestException(String message, Exception ex) {
		super(message, ex);
	}
}
