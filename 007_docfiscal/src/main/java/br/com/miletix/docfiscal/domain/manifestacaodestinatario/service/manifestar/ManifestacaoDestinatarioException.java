/*
 * Unchecked exception that carries a StatusErroManifestacao, so callers can read the structured
 * error back through getErro.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

public class ManifestacaoDestinatarioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private StatusErroManifestacao erro;
	public ManifestacaoDestinatarioException(StatusErroManifestacao erro) {
		// Builds the message as "codigo - mensagem"; a null erro throws NullPointerException here,
		// before the field is assigned.
		super(String.format("%s - %s", erro.getCodigo(), erro.getMensagem()));
		this.erro= erro;

	}

	public StatusErroManifestacao getErro() {
		return erro;
	}


}
