/*
 * Unchecked business-rule exception for ICMS sharing failures; each constructor hands its message
 * and cause straight to RegraNegocioException, so callers need not declare it.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public class IcmsPartilhaException extends RegraNegocioException {

	private static final long serialVersionUID = 400409908780641264L;

	public IcmsPartilhaException(Exception ex) {
		super(ex);
	}

	public IcmsPartilhaException(String erro) {
		super(erro);
	}

	public IcmsPartilhaException(String message, Throwable cause) {
		super(message, cause);
	}

	public IcmsPartilhaException(String message, Exception ex) {
		super(message, ex);
	}
}
