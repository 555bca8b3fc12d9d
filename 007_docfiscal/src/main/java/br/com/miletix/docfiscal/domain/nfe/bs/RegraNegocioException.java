/*
 * Unchecked base for business-rule failures, extended by CodigoCestException and
 * IcmsPartilhaException; as a RuntimeException it needs no throws clause or mandatory catch.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public class RegraNegocioException extends RuntimeException {

	private static final long serialVersionUID = 400409908780641264L;

	public RegraNegocioException(Exception ex) {
		super(ex);
	}

	public RegraNegocioException(String erro) {
		super(erro);
	}

	public RegraNegocioException(String message, Throwable cause) {
		super(message, cause);
	}

	public RegraNegocioException(String message, Exception ex) {
		super(message, ex);
	}
}
